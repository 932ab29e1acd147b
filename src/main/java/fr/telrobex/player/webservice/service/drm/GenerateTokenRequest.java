/*
 * Request body for the token call: the constructor fills client and three of the policy's four
 * fields, leaving polend null.
 */
package fr.telrobex.player.webservice.service.drm;

public class GenerateTokenRequest {
    public String client;
    public GenerateTokenRequest.Policy policy;
    public GenerateTokenRequest(String client, String contentId, String polbeginValue, String liccacheValue) {
        this.client = client;
        Policy policy = new Policy();
        policy.contentid = contentId;
        policy.polbegin = polbeginValue;
        policy.liccache = liccacheValue;
        this.policy = policy;
    }
    /**
     * A non-static inner class, so each Policy is tied to an enclosing GenerateTokenRequest.
     */
    public class Policy {
        public String contentid;
        public String polbegin;
        public String polend;
        public String liccache;
    }
}
