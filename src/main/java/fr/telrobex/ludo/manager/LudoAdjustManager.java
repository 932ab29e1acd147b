package fr.telrobex.ludo.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import fr.telrobex.jeunesse.core.manager.BaseManager;

/**
 * Starts the Adjust SDK with the app token; the SDK tracks sessions through the activity
 * lifecycle callbacks below.
 */
public final class LudoAdjustManager extends BaseManager {

    /**
     * Set once by with() under the class lock, then kept for the life of the process.
     */
    private static LudoAdjustManager sInstance;

    private LudoAdjustManager(Context context, String token) {
        super(context);
        // Adjust is started here, so it starts once per process, in the production environment,
        // with the first token given.
        Adjust.onCreate(new AdjustConfig(context, token, AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    /**
     * The token is used only on the first call; later calls return the existing instance.
     */
    public static synchronized LudoAdjustManager with(Context context, String token) {
        // The synchronized method stops two concurrent first calls from starting Adjust twice.
        if (sInstance == null) {
            sInstance = new LudoAdjustManager(context, token);
        }
        return sInstance;
    }

    /**
     * Tells Adjust when an activity comes to the foreground and when it leaves it.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * These calls have effect only once this class is registered with
         * Application.registerActivityLifecycleCallbacks.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Called on every activity pause, so moving between activities sends a pause followed
            // by a resume.
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
