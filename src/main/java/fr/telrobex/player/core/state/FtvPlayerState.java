/*
 * Models the player lifecycle as immutable state objects: each transition returns a new instance
 * and does not change the current one, so callers must keep the returned value. Every public goTo
 * method in the base class logs a warning and then still performs the transition. Subclasses
 * override the transitions they expect so that those skip the warning, which means unexpected
 * moves are reported but never blocked. Playback starts in CREATE.
 */
package fr.telrobex.player.core.state;

import fr.telrobex.player.util.logger.Log;

import java.io.Serializable;

public abstract class FtvPlayerState implements Serializable{

	protected static final String LOG_TAG = FtvPlayerState.class.getSimpleName();

	private static final String WARNING_CHANGING_STATE_MESSAGE = "There's a significant problem : player should not have to got to %s state from %s state.";
	private static final String MSG_ARROW = " ---> ";
	private static final String MSG_GO_TO = "Go to ";
	/**
	 * Fixed by each subclass constructor; the isX checks compare it by identity.
	 */
	protected final State mState;

	protected FtvPlayerState(final State state) {
		mState = state;
	}

	public String name(){
		return mState.name();
	}

	/**
	 * Each call returns a new CREATE instance.
	 */
	public static FtvPlayerState getInitialState() {
		return new FtvPlayerStateCreate();
	}

    public boolean isCreate(){
        return isState(State.CREATE);
    }

	public boolean isPrelaunching(){
		return isState(State.PRELAUNCHING);
	}

	public boolean isReady(){
		return isState(State.READY);
	}

	public boolean isLoading(){
		return isState(State.LOADING);
	}

	public boolean isPlaying(){
		return isState(State.PLAYING);
	}

	public boolean isError(){
		return isState(State.ERROR);
	}

	public boolean isStopped(){
		return isState(State.STOPPED);
	}

	/**
	 * This and the other public goTo defaults below apply to any transition a subclass does not
	 * override: they warn, naming both states, then move anyway.
	 */
	public FtvPlayerState goToPrelaunching() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.PRELAUNCHING.name(), mState.name()));
		return goToAuthorizedPrelaunching();
	}

	public FtvPlayerState goToReady() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.READY.name(), mState.name()));
		return goToAuthorizedReady();
	}

	public FtvPlayerState goToLoading() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.LOADING.name(), mState.name()));
		return goToAuthorizedLoading();
	}

	public FtvPlayerState goToPlaying() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.PLAYING.name(), mState.name()));
		return goToAuthorizedPlaying();
	}

	public FtvPlayerState goToError() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.ERROR.name(), mState.name()));
		return goToAuthorizedError();
	}

	public FtvPlayerState goToStopped() {
		Log.w(LOG_TAG, String.format(WARNING_CHANGING_STATE_MESSAGE, State.STOPPED.name(), mState.name()));
		return goToAuthorizedStopped();
	}

	/**
	 * These helpers log at verbose level and build a fresh target state. Overrides call them
	 * directly to avoid the warning.
	 */
	protected FtvPlayerState goToAuthorizedPrelaunching() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.PRELAUNCHING.name());
		return new FtvPlayerStatePrelaunching();
	}

	protected FtvPlayerState goToAuthorizedReady() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.READY.name());
		return new FtvPlayerStateReady();
	}

	protected FtvPlayerState goToAuthorizedLoading() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.LOADING.name());
		return new FtvPlayerStateLoading();
	}

	protected FtvPlayerState goToAuthorizedPlaying() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.PLAYING.name());
		return new FtvPlayerStatePlaying();
	}

	protected FtvPlayerState goToAuthorizedError() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.ERROR.name());
		return new FtvPlayerStateError();
	}

	protected FtvPlayerState goToAuthorizedStopped() {
		Log.v(LOG_TAG, MSG_GO_TO + mState.name() + MSG_ARROW + State.STOPPED.name());
		return new FtvPlayerStateStopped();
	}

	private boolean isState(State state) {
		return mState == state;
	}

	/**
	 * Only identity and name() are used; the declaration order plays no part.
	 */
	protected enum State{
        CREATE, PRELAUNCHING, READY, LOADING, PLAYING, STOPPED, ERROR
	}
}
