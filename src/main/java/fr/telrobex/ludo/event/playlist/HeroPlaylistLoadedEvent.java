/*
 * Result of loading a hero's playlist, built either as a success holding the hero and episode list
 * or as a failure holding only the error. The fields that the chosen constructor skips stay null,
 * so a subscriber can check getError first.
 */
package fr.telrobex.ludo.event.playlist;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

public class HeroPlaylistLoadedEvent {
    private Hero mHero;
    private List<Video> mEpisodesList;
    private Throwable mError;

    public HeroPlaylistLoadedEvent(Hero hero, List<Video> episodesList) {
        mHero = hero;
        mEpisodesList = episodesList;
    }

    public HeroPlaylistLoadedEvent(Throwable error) {
        mError = error;
    }

    public List<Video> getVideosList() {
        return mEpisodesList;
    }

    /**
     * Prints only the error, so a successful load logs as error=null.
     */
    @Override
    public String toString() {
        return "error=" + mError;
    }

    public Throwable getError() {
        return mError;
    }

    public Hero getHero() {
        return mHero;
    }
}
