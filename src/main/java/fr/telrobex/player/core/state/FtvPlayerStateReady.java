/*
 * READY moves quietly only to LOADING or ERROR; every other target logs a warning first.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateReady extends FtvPlayerState {

	protected FtvPlayerStateReady() {
		super(State.READY);
	}

	@Override
	public FtvPlayerState goToLoading() {
		return goToAuthorizedLoading();
	}

	@Override
	public FtvPlayerState goToError() {
		return goToAuthorizedError();
	}
}
