/*
 * Causes of a stop, each with a fixed integer broadcastValue; ActivityIsPaused and
 * PlayerControlTaken have the same values as in PauseCauseBy.
 */
package fr.telrobex.player.core.video;

public enum StopCauseBy {
	UserActionStop(1), UserActionLaunchNew(2), ActivityIsPaused(3), PlayerControlTaken(7), VideoEndReached(4), ReinitPlayer(5);

	public final int broadcastValue;

	private StopCauseBy(int broadcastValue) {
		this.broadcastValue = broadcastValue;
	}
}
