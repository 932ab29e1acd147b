package fr.telrobex.jeunesse.core.util;

import java.text.Normalizer;

/**
 * String utility class.
 */
public final class StringUtils {

    //region CONSTRUCTOR

    private StringUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /**
     * Removes the diacritical marks, e.g. "L'été" becomes "L'ete".
     */
    public static String stripAccents(String text) {
        // NFD splits each accented letter into its base letter and combining marks, and the regex
        // then drops the marks. A null text throws.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    //endregion PUBLIC API
}
