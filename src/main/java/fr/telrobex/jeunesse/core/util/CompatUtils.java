package fr.telrobex.jeunesse.core.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Utility class to manage compatibility issues.
 */
public final class CompatUtils {

    //region CONSTRUCTOR

    private CompatUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /**
     * {@link Html#fromHtml(String)} replacement.
     *
     * @param html the text to parse
     * @return conversion of the specified text to Spanned
     */
    public static Spanned fromHtml(final String html) {
        // From API 24 the flag variant is used; legacy mode keeps the older block separation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // Older devices only have the one-argument form, deprecated on newer APIs.
            @SuppressWarnings("deprecation")
            final Spanned result = Html.fromHtml(html);
            return result;
        }
    }

    //endregion PUBLIC API
}
