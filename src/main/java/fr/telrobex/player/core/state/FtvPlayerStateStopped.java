/*
 * From STOPPED only LOADING is silent; even ERROR goes through the warning path.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateStopped extends FtvPlayerState {

	protected FtvPlayerStateStopped() {
		super(State.STOPPED);
	}

	@Override
	public FtvPlayerState goToLoading() {
		return goToAuthorizedLoading();
	}

}
