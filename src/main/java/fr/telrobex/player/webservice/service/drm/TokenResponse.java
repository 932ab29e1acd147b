/*
 * Carries the token string returned by the token generation call.
 */
package fr.telrobex.player.webservice.service.drm;

public class TokenResponse {
    public String token;
}
