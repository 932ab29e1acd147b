/*
 * Causes of a pause, each with a fixed integer broadcastValue; the values are not consecutive.
 */
package fr.telrobex.player.core.video;

public enum PauseCauseBy {
	UserActionPause(1), ActivityIsPaused(3), PlayerControlTaken(7);

	public final int broadcastValue;

	private PauseCauseBy(int broadcastValue) {
		this.broadcastValue = broadcastValue;
	}
}
