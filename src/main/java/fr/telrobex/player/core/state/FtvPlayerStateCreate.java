/*
 * From CREATE, only PRELAUNCHING proceeds silently; any other target logs a warning but still
 * happens.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateCreate extends FtvPlayerState {

    protected FtvPlayerStateCreate() { super(State.CREATE); }

    @Override
    public FtvPlayerState goToPrelaunching() {
        return goToAuthorizedPrelaunching();
    }

}
