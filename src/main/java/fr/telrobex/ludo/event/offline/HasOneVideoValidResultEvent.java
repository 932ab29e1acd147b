package fr.telrobex.ludo.event.offline;

/**
 * Event send to indicate if we have one video valid to play
 */
public class HasOneVideoValidResultEvent {

    /**
     * Both flags are reported together so that a receiver can tell apart having no valid video
     * from having no network.
     */
    private final boolean mHasOneVideoValid;
    private final boolean mIsNetworkAvailable;

    /**
     * Constructor
     *
     * @param hasOneVideoValid hasOneVideoValid
     */
    public HasOneVideoValidResultEvent(boolean hasOneVideoValid, boolean isNetworkAvailable) {
        mHasOneVideoValid = hasOneVideoValid;
        mIsNetworkAvailable = isNetworkAvailable;
    }

    /**
     * tell if we have one video valid
     * @return true is one video is valid
     */
    public boolean hasOneVideoValid() {
        return mHasOneVideoValid;
    }

    /**
     * tell if we have a network available
     * @return true is a network is available
     */
    public boolean isNetworkAvailable() {
        return mIsNetworkAvailable;
    }
}
