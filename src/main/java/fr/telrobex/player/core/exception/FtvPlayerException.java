package fr.telrobex.player.core.exception;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.util.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checked exception carrying a FtvPlayerError; the message is the error's message template filled
 * with the given arguments, while code, details and retry flag are read from the error.
 */
public class FtvPlayerException extends Exception {

    private static final long serialVersionUID = -795439507593298995L;

    private final FtvPlayerError mFtvPlayerError;
    private String[] mExtraDetails;

    public FtvPlayerException() {
        super(FtvPlayerError.UnknowError.message);
        this.mFtvPlayerError = FtvPlayerError.UnknowError;
        this.mExtraDetails = null;
    }

    /**
     * Create a new FtvPlayerException by specifying error code and detailed values.
     *
     * @param error        FtvPlayerError of this exception.
     * @param messageArgs  Arguments for detailed exception message.
     * @param extraDetails Extra Details of this exception.
     */
    public FtvPlayerException(FtvPlayerError error, Object[] messageArgs, String... extraDetails) {
        // String.format throws IllegalFormatException when the template needs more arguments than
        // messageArgs supplies; a null error fails here with NullPointerException before any field
        // is set.
        super(String.format(error.message, messageArgs));
        this.mFtvPlayerError = error;
        // The varargs array is kept as given, not copied, so a caller passing its own array shares
        // it until addExtraDetails replaces it.
        this.mExtraDetails = extraDetails;
    }

    /**
     * Create a new FtvPlayerException by specifying a cause throwable, error code and detailed values.
     *
     * @param error        FtvPlayerError of this exception.
     * @param messageArgs  Arguments for detailed exception message.
     * @param extraDetails Extra Details of this exception.
     * @param cause        The cause of this exception.
     */
    public FtvPlayerException(FtvPlayerError error, Object[] messageArgs, Throwable cause, String... extraDetails) {
        super(String.format(error.message, messageArgs), cause);
        this.mFtvPlayerError = error;
        this.mExtraDetails = extraDetails;
        // Walks the whole cause chain and adds each non-empty message as an extra detail, so
        // getErrorDetails lists causes from outermost to innermost, with duplicates collapsed by
        // addExtraDetails.
        Throwable throwable = getCause();
        while (throwable != null) {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                addExtraDetails(throwable.getMessage());
            }
            throwable = throwable.getCause();
        }
    }

    /**
     * Get internal error code.
     *
     * @return Internal error code
     */
    public int getErrorCode() {
        return mFtvPlayerError.code;
    }

    /**
     * Get internal error.
     *
     * @return Internal error
     */
    public FtvPlayerError getError() {
        return mFtvPlayerError;
    }

    /**
     * Get exception details.
     *
     * @return Exception details.
     */
    public String getErrorDetails() {
        // Example: code 42 with details "Bad stream" and one extra detail "timeout" gives "[42]
        // Bad stream\ntimeout".
        StringBuilder details = new StringBuilder("[" + mFtvPlayerError.code + "] " + mFtvPlayerError.details);
        if (mExtraDetails != null && mExtraDetails.length > 0) {
            for (String string : mExtraDetails) {
                details.append('\n').append(string);
            }
        }
        return details.toString();
    }

    /**
     * Returns an empty string when there is no cause; otherwise the cause's full trace prefixed
     * with a newline, so it can be appended straight after getErrorDetails.
     */
    public String getErrorStackTrace() {
        StringBuilder stackTrace = new StringBuilder("");
        if (getCause() != null) {
            StringWriter stringWriter = new StringWriter();
            getCause().printStackTrace(new PrintWriter(stringWriter));
            stackTrace.append('\n').append(stringWriter.toString());
        }
        return stackTrace.toString();
    }

    /**
     * Add extra details to existing details set.
     *
     * @param extraDetails Extra details to add.
     */
    public void addExtraDetails(String... extraDetails) {
        // The first call adopts the passed array itself; later calls merge through a
        // LinkedHashSet, which keeps first-seen order and drops repeated strings, including
        // repeats already present in the stored array.
        if (mExtraDetails == null) {
            mExtraDetails = extraDetails;
        } else {
            // A null extraDetails array here throws NullPointerException on its length.
            Set<String> set = new LinkedHashSet<>(mExtraDetails.length + extraDetails.length);
            Collections.addAll(set, mExtraDetails);
            Collections.addAll(set, extraDetails);
            mExtraDetails = set.toArray(new String[set.size()]);
        }
    }

    /**
     * Get availibity to retry.
     *
     * @return true if app can retry.
     */
    public boolean canRetry() {
        return mFtvPlayerError.retry;
    }
}
