/*
 * LOADING moves silently to PLAYING, ERROR or STOPPED. READY, PRELAUNCHING or LOADING again still
 * happen, but log a warning.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateLoading extends FtvPlayerState {

	protected FtvPlayerStateLoading() {
		super(State.LOADING);
	}

	@Override
	public FtvPlayerState goToPlaying() {
		return goToAuthorizedPlaying();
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
