/*
 * Unchecked exception whose fixed message requires both the Xiti site and subsite values once Xiti
 * tracking is enabled.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeXitiException extends RuntimeException {

    public RuntimeXitiException() {
        super("Xiti Level1-Xtsite-SiteId and Level2-Xtn2-Subsite should be both set in FtvPlayerConfiguration if you enabled Xiti Tracking.");
    }

}
