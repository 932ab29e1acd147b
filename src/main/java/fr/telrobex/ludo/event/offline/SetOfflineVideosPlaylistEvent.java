/*
 * Bundles an array of videos and a position with either a hero or scroll state for the offline
 * playlist. The first constructor sets the hero and leaves the scroll flag false and both indexes
 * 0. The second sets the scroll state and leaves the hero null, so readers of getHero must handle
 * null. hasVideo is the emptiness test, and toString uses it as well.
 */
package fr.telrobex.ludo.event.offline;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.player.core.init.FtvVideo;

/**
 * Event send when downloaded videos playlist is set.
 */
public class SetOfflineVideosPlaylistEvent {

    /**
     * This is only the initial capacity of the toString builder, which grows past it as needed.
     */
    private final static int CAPACITY = 41;
    private FtvVideo[] mFtvVideosList;
    private Hero mHero;
    /**
     * Boxed, so the second constructor can store null, and getScrollToPosition then returns null.
     */
    private Boolean mScrollToPosition = false;
    private int mCurrentVideoIndex = 0;
    private int mCurrentPosition = 0;
    private int mPosition;

    /**
     * Constructor with input data.
     *
     * @param ftvVideos FtvVideo list
     * @param position position
     * @param hero     Hero
     */
    public SetOfflineVideosPlaylistEvent(FtvVideo[] ftvVideos, int position, Hero hero) {
        mPosition = position;
        mFtvVideosList = ftvVideos;
        mHero = hero;
    }

    /**
     * Constructor with input data.
     *
     * @param ftvVideos FtvVideo list
     * @param position position
     */
    public SetOfflineVideosPlaylistEvent(FtvVideo[] ftvVideos, int position, Boolean scrollToPosition, int currentVideoIndex, int currentPosition) {
        mPosition = position;
        mFtvVideosList = ftvVideos;
        mScrollToPosition = scrollToPosition;
        mCurrentVideoIndex = currentVideoIndex;
        mCurrentPosition = currentPosition;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder(CAPACITY);
        // Without a hero the text begins with ", position=".
        if (mHero != null) {
            stringBuilder.append("hero=");
            stringBuilder.append(mHero.name);
        }
        stringBuilder.append(", position=");
        stringBuilder.append(mPosition);
        stringBuilder.append(", hasVideo()=");
        stringBuilder.append(hasVideo());
        if ((mFtvVideosList != null) && (mFtvVideosList.length > 0)) {
            stringBuilder.append(", ftvVideosList=");
            for (FtvVideo ftvVideo : mFtvVideosList) {
                // A comma comes before every video, so the list reads "ftvVideosList=,a,b".
                stringBuilder.append(',');
                stringBuilder.append(ftvVideo.toString());
            }
        }
        return stringBuilder.toString();
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public FtvVideo[] getFtvVideosList() {
        return mFtvVideosList;
    }

    public Boolean getScrollToPosition() {
        return mScrollToPosition;
    }

    public int getCurrentVideoIndex() {
        return mCurrentVideoIndex;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Hero getHero() {
        return mHero;
    }

    /**
     * An empty array counts as no video: length 0 gives false, and so does null.
     */
    public boolean hasVideo() {
        return mFtvVideosList != null && mFtvVideosList.length > 0;
    }
}
