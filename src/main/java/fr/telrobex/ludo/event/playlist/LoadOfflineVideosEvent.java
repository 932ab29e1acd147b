/*
 * Request to load offline videos, with a deep-link flag and an auto-play flag.
 */
package fr.telrobex.ludo.event.playlist;

public class LoadOfflineVideosEvent {

    /**
     * The boxed argument is unboxed into this primitive, so passing null throws
     * NullPointerException.
     */
    private boolean mFromDeepLink;
    private boolean mAutoPlay;

    public LoadOfflineVideosEvent(Boolean fromDeepLink, boolean autoPlay) {
        mFromDeepLink = fromDeepLink;
        mAutoPlay = autoPlay;
    }
    /**
     * Auto-play defaults to true here.
     */
    public LoadOfflineVideosEvent(Boolean fromDeepLink) {
        mFromDeepLink = fromDeepLink;
        mAutoPlay = true;
    }

    public boolean isFromDeepLink() {
        return mFromDeepLink;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }
}
