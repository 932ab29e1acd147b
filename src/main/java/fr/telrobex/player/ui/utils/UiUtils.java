package fr.telrobex.player.ui.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class UiUtils {

    /**
     * Returns null when the reference itself is null or its activity has been collected.
     */
    public static Activity getActivityFromWeakReference(WeakReference<Activity> activityWeakReference) {
        // Callers must still check for null before using the activity.
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }
}
