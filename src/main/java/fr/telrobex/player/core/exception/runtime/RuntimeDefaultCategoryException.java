/*
 * Unchecked exception with a single fixed message: FtvPlayerConfiguration needs a DefaultCategory
 * set.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeDefaultCategoryException extends RuntimeException {

    private static final long serialVersionUID = -280701441392008458L;

    public RuntimeDefaultCategoryException() {
        super("DefaultCategory should be set in FtvPlayerConfiguration.");
    }

}
