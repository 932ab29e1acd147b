package fr.telrobex.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Util class for {@link Context}.
 */
public abstract class ContextUtil {

    /**
     * The activity behind a view's context, which may be wrapped (e.g. by a theme); null when
     * there is none, as for the application context.
     */
    public static Activity getActivity(Context context) {
        // Each pass unwraps one layer until it reaches an Activity or a base context that is not a
        // wrapper; null is returned in the second case.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
