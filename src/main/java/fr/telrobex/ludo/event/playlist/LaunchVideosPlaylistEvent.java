package fr.telrobex.ludo.event.playlist;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.player.core.init.FtvVideo;

public class LaunchVideosPlaylistEvent {

    /**
     * Initial builder size only; longer output grows the builder automatically.
     */
    private static final int CAPACITY = 41;
    private int mPosition;
    private Hero mHero;
    private FtvVideo[] mFtvVideosList;

    /**
     * Whether the playlist should scroll to the given position
     */
    private Boolean mScrollToPosition = false;

    /**
     * Index of the video the user is currently on in the video playlist
     */
    private int mCurrentVideoIndex = 0;

    /**
     * Position of the video the user is currently on in the video playlist
     */
    private int mCurrentPosition = 0;

    public LaunchVideosPlaylistEvent(FtvVideo[] ftvVideosList, int position, Hero hero) {
        mPosition = position;
        mFtvVideosList = ftvVideosList;
        mHero = hero;
    }

    /**
     * This constructor leaves mHero null, so toString omits the hero part.
     */
    public LaunchVideosPlaylistEvent(FtvVideo[] ftvVideosList, int position, Boolean scrollToPosition, int currentVideoIndex, int currentPosition) {
        mPosition = position;
        mFtvVideosList = ftvVideosList;
        mScrollToPosition = scrollToPosition;
        mCurrentVideoIndex = currentVideoIndex;
        mCurrentPosition = currentPosition;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(CAPACITY);
        // Without a hero the output starts with ", position=".
        if(mHero != null) {
            sb.append("hero=");
            sb.append(mHero.name);
        }
        sb.append(", position=");
        sb.append(mPosition);
        sb.append(", hasVideo()=");
        sb.append(hasVideo());
        // Empty or null arrays are skipped; hasVideo() above uses the same test.
        if(mFtvVideosList != null && mFtvVideosList.length > 0) {
            sb.append(", ftvVideosList=");
            for(FtvVideo video : mFtvVideosList) {
                // A comma comes before every video, so the list begins ", ftvVideosList=,".
                sb.append(',');
                // Throws NullPointerException if the array holds a null entry.
                sb.append(video.toString());
            }
        }
        return sb.toString();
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

    /**
     * Boxed value; the two constructors always set it, but it can be null if null is passed in.
     */
    public Boolean getScrollToPosition() {
        return mScrollToPosition;
    }

    public int getCurrentVideoIndex() {
        return mCurrentVideoIndex;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Gives the Hero the playlist was launched for.
     * Value is null when the event was built without a Hero.
     * @return the Hero, or null
     */
    public Hero getHero() {
        return mHero;
    }

    public boolean hasVideo() {
        return mFtvVideosList != null && mFtvVideosList.length > 0;
    }
}
