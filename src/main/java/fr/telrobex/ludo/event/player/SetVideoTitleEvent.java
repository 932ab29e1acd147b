/*
 * Event carrying a video title, optionally with a hero name.
 */
package fr.telrobex.ludo.event.player;

public class SetVideoTitleEvent {

    private String mHeroName;
    private final String mVideoTitle;

    /**
     * The hero name is left null here, so getHeroName returns null.
     */
    public SetVideoTitleEvent(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    public SetVideoTitleEvent(String heroName, String videoTitle) {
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
