/*
 * Unchecked exception whose fixed message requires both the mobile and tablet OAS site page roots
 * in FtvPlayerConfiguration.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeOasSitePageRootException extends RuntimeException {

    private static final long serialVersionUID = 147942055700588595L;

    public RuntimeOasSitePageRootException() {
        super("OasSitePageRootMobile and OasSitePageRootTablet should be set in FtvPlayerConfiguration.");
    }

}
