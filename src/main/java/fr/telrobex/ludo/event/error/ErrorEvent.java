/*
 * Wraps one error or connectivity status code as an immutable event. The ErrorType annotation lets
 * lint limit the code to the six constants, with UNKNOWN as 0.
 */
package fr.telrobex.ludo.event.error;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorEvent {

    public static final int UNKNOWN = 0;
    public static final int CONNECTIVITY_AVAILABLE = 1;
    public static final int CONNECTIVITY_UNAVAILABLE = 2;
    public static final int OFFLINE_EMPTY_VIDEOS_LIST_ERROR = 3;
    public static final int UNLOCK_ERROR = 4;
    public static final int HERO_UNKNOWN = 5;

    /**
     * Source retention makes the limit a build-time check only. At run time getErrorType returns
     * whatever int was stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, CONNECTIVITY_AVAILABLE, CONNECTIVITY_UNAVAILABLE, OFFLINE_EMPTY_VIDEOS_LIST_ERROR, UNLOCK_ERROR, HERO_UNKNOWN})
    public @interface ErrorType {
    }

    @ErrorType
    private final int mErrorType;

    /**
     * Constructor with input data
     *
     * @param errorType errorType
     */
    public ErrorEvent(@ErrorType int errorType) {
        mErrorType = errorType;
    }

    /**
     * get error status
     *
     * @return the error status computed by this event holder
     */
    public @ErrorType
    int getErrorType() {
        return mErrorType;
    }

}
