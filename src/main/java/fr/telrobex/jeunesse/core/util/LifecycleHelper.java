package fr.telrobex.jeunesse.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Follows the activity lifecycles of the application: counts the started activities and logs when
 * the application goes to the foreground (first one started) or the background (last one stopped).
 */
public final class LifecycleHelper {

    //region FIELDS

    private static final String LOG_TAG = LifecycleHelper.class.getSimpleName();

    /**
     * Number of activities between onStart and onStop. Only the lifecycle callbacks change it, and
     * they run on the main thread.
     */
    private static int sStartedActivities;

    //endregion FIELDS

    //region CONSTRUCTOR

    private LifecycleHelper() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /** To be called once, from {@link Application#onCreate()}. */
    public static void init(@NonNull final Application application) {
        // Activities started before this registration are not counted, which is why it must be
        // called from Application.onCreate.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the count before this start, so 0 means this is the
                // first started activity.
                if (sStartedActivities++ == 0) {
                    Log.d(LOG_TAG, "application in foreground with " + activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement means 0 is reached only when no activity is left started. When
                // one activity opens another, the new one starts before the old one stops, so the
                // count stays above 0.
                if (--sStartedActivities == 0) {
                    Log.d(LOG_TAG, "application in background after " + activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    //endregion PUBLIC API
}
