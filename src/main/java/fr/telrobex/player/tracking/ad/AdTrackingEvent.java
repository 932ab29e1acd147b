/*
 * Lists the ad playback events reported to tracking URLs; `once` marks events whose URLs are
 * cleared from the ad after their first send.
 */
package fr.telrobex.player.tracking.ad;

public enum AdTrackingEvent {
    CREATIVE_VIEW(true),
    IMPRESSION(true),
    START(true),
    PAUSE(false),
    RESUME(false),
    FIRST_QUARTILE(true),
    MIDPOINT(true),
    THIRD_QUARTILE(true),
    ALMOST_COMPLETE(true),
    COMPLETE(true),
    REWIND(false),
    MUTE(false),
    UNMUTE(false),
    FULLSCREEN(false),
    EXIT_FULLSCREEN(false),
    CLOSE(true);

    final boolean once;

    AdTrackingEvent(boolean b){
        once = b;
    }
}
