/*
 * Unchecked exception whose fixed message says a Conviva CustomerKey must be set in
 * FtvPlayerConfiguration when Conviva tracking is enabled.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeConvivaException extends RuntimeException {

    private static final long serialVersionUID = 147942055700588595L;

    public RuntimeConvivaException() {
        super("Conviva CustomerKey should be set in FtvPlayerConfiguration if you enabled Conviva Tracking.");
    }

}
