/*
 * PRELAUNCHING moves silently to LOADING, READY or ERROR. PLAYING, STOPPED or PRELAUNCHING again
 * log a warning but proceed.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStatePrelaunching extends FtvPlayerState {

	protected FtvPlayerStatePrelaunching() { super(State.PRELAUNCHING); }

	@Override
	public FtvPlayerState goToLoading() {
		return goToAuthorizedLoading();
	}

	@Override
	public FtvPlayerState goToReady() {
		return goToAuthorizedReady();
	}

	@Override
	public FtvPlayerState goToError() {
		return goToAuthorizedError();
	}
}
