/*
 * Event describing a video that failed, whether it was the last in the playlist, and the index to
 * move on to.
 */
package fr.telrobex.ludo.event.player;

import fr.telrobex.player.core.init.FtvVideo;

public class FtvVideoErrorEvent {
    private FtvVideo mFtvVideoOnError;
    private boolean mIsLastVideoInPlayList;
    /**
     * Stored as given; nothing here checks it against the playlist or against the last-video flag.
     */
    private int mNextIndex;

    public FtvVideoErrorEvent(FtvVideo ftvVideoOnError, boolean isLastVideoInPlayList, int nextIndex) {
        this.mFtvVideoOnError = ftvVideoOnError;
        this.mIsLastVideoInPlayList = isLastVideoInPlayList;
        this.mNextIndex = nextIndex;
    }

    public FtvVideo getFtvVideoOnError() {
        return mFtvVideoOnError;
    }

    public boolean isLastVideoInPlayList() {
        return mIsLastVideoInPlayList;
    }

    public int getNextIndex() {
        return mNextIndex;
    }
}
