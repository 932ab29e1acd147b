/*
 * Event carrying a hero, its episode list and one cached video, all set together by the single
 * constructor.
 */
package fr.telrobex.ludo.event.playlist;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

public class UpdateVideoItemEvent {
    private final Hero mHero;
    private final Video mVideo;
    private  List<Video> mEpisodesList;

    /**
     * getVideo returns the cachedVideo argument, and nothing here checks that it belongs to
     * episodesList.
     */
    public UpdateVideoItemEvent(Hero hero, List<Video> episodesList, Video cachedVideo) {
        mHero = hero;
        mVideo = cachedVideo;
        mEpisodesList = episodesList;
    }

    public Hero getHero() {
        return mHero;
    }

    public Video getVideo() {
        return mVideo;
    }

    public List<Video> getVideosList() {
        return mEpisodesList;
    }
}
