/*
 * Event carrying a title for an offline video, optionally with a hero name.
 */
package fr.telrobex.ludo.event.player;

public class SetOfflineVideoTitleEvent {

    private String mHeroName;
    private final String mVideoTitle;

    /**
     * The hero name is left null here, so getHeroName returns null.
     */
    public SetOfflineVideoTitleEvent(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    public SetOfflineVideoTitleEvent(String heroName, String videoTitle) {
        mHeroName = heroName;
        mVideoTitle = videoTitle;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public String getHeroName() {
        return mHeroName;
    }
}
