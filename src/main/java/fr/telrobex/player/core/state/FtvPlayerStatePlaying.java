/*
 * PLAYING allows LOADING, PRELAUNCHING, ERROR and STOPPED silently; only READY or another PLAYING
 * goes through the base-class warning before switching.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStatePlaying extends FtvPlayerState {

	protected FtvPlayerStatePlaying() {
		super(State.PLAYING);
	}

	@Override
	public FtvPlayerState goToLoading() {
		return goToAuthorizedLoading();
	}

	@Override
	public FtvPlayerState goToPrelaunching() {
		return goToAuthorizedPrelaunching();
	}

	@Override
	public FtvPlayerState goToError() {
		return goToAuthorizedError();
	}

	@Override
	public FtvPlayerState goToStopped() {
		return goToAuthorizedStopped();
	}

}
