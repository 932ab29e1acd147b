/*
 * Wraps an FtvOfflineError as a checked exception whose message is the error's text and whose
 * numeric code stays available through getErrorCode.
 */
package fr.telrobex.player.offline.exception;

public class FtvOfflineException extends Exception {
    private final FtvOfflineError mFtvOfflineError;

    /**
     * pError must be non-null, because its message is read in the super call.
     */
    public FtvOfflineException(FtvOfflineError pError){
        super(pError.message);
        mFtvOfflineError = pError;
    }

    public FtvOfflineException(FtvOfflineError pError, Throwable e){
        super(pError.message, e);
        mFtvOfflineError = pError;
    }

    public int getErrorCode(){
        return mFtvOfflineError.code;
    }
}
