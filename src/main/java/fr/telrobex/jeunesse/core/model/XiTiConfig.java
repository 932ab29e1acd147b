/*
 * Settings for XiTiManager: the subdomain and site id for the tracker, level2 attached to each
 * hit, and isSecure choosing the secure log key.
 */
package fr.telrobex.jeunesse.core.model;

public class XiTiConfig {

    public String subDomain;
    public int level2;
    public String siteId;
    public boolean isSecure;

    public XiTiConfig(String subDomain, String siteId, int level2) {
        // Defaults isSecure to false.
        this(subDomain, siteId, level2, false);
    }

    public XiTiConfig(String subDomain, String siteId, int level2, boolean isSecure) {
        this.subDomain = subDomain;
        this.siteId = siteId;
        this.level2 = level2;
        this.isSecure = isSecure;
    }
}
