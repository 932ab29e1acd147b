/*
 * Event carrying the hero id for which the player is ready.
 */
package fr.telrobex.ludo.event.player;

public class VideoPlayerReadyEvent {
    private final String mHeroId;

    public VideoPlayerReadyEvent(String heroId) {
        mHeroId = heroId;
    }

    public String getHeroId() {
        return mHeroId;
    }
}
