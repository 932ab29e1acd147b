/*
 * Event carrying an updated hero playlist, built as a success with a hero and list, as a success
 * with a list only, or as a failure with only the error. The values each constructor skips stay
 * null.
 */
package fr.telrobex.ludo.event.playlist;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

public class UpdateHeroPlaylisEvent {
    private Hero mHero;
    private List<Video> mEpisodesList;
    private Throwable mError;

    public UpdateHeroPlaylisEvent(Hero hero, List<Video> episodesList) {
        mHero = hero;
        mEpisodesList = episodesList;
    }

    /**
     * Here the hero stays null even though the update succeeded, so a null getHero does not mean
     * failure.
     */
    public UpdateHeroPlaylisEvent(List<Video> episodesList) {
        mEpisodesList = episodesList;
    }

    public UpdateHeroPlaylisEvent(Throwable error) {
        mError = error;
    }

    public List<Video> getVideosList() {
        return mEpisodesList;
    }

    /**
     * Prints only the error, so a success logs as error=null.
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
