/*
 * ERROR can restart at PRELAUNCHING or LOADING silently; every other target warns first and still
 * proceeds.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateError extends FtvPlayerState {

    protected FtvPlayerStateError() { super(State.ERROR); }

    @Override
    public FtvPlayerState goToPrelaunching() {
        return goToAuthorizedPrelaunching();
    }

    @Override
    public FtvPlayerState goToLoading() {
        return goToAuthorizedLoading();
    }
}
