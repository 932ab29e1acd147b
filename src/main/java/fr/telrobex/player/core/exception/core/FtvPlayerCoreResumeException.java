/*
 * Reports why the core could not resume the current playConfig, keeping the reason and the
 * requested start position in public final fields for the caller.
 */
package fr.telrobex.player.core.exception.core;

public class FtvPlayerCoreResumeException extends Exception {

    public final PlayerCoreResumeError error;
    public final int startPositionSec;

    public FtvPlayerCoreResumeException(PlayerCoreResumeError error, int startPositionSec) {
        // For example, LiveCannotBeResumed at 30 gives a message ending in "cannot be
        // resumed.(startPositionSec: 30)", with no space before the parenthesis.
        super("Error when FtvPlayerCore trying to resume current playConfig. " + error.message + "(startPositionSec: " + startPositionSec + ")");
        this.error = error;
        this.startPositionSec = startPositionSec;
    }

    public enum PlayerCoreResumeError {

        PlayConfigIsExpired("Current playConfig is expired."),
        LiveCannotBeResumed("Live video content cannot be resumed."),
        UnidentifiedError("Unidentified error.");

        public final String message;

        PlayerCoreResumeError(String message) {
            this.message = message;
        }

    }

}
