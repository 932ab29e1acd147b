/*
 * Wraps the Google Analytics tracker: the constructor takes the shared GoogleAnalytics instance
 * and sets its dispatch period, a subclass supplies a tracking id, and screen views and events
 * then go through the tracker created from it. Activities report their start and stop through the
 * two report methods. Until setTrackingId has run, sends are dropped silently.
 */
package fr.telrobex.jeunesse.core.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hugo.weaving.DebugLog;

public class GoogleAnalyticsManager extends BaseManager {

    /**
     * Interval, in seconds, at which queued hits are dispatched.
     */
    private static final int LOCAL_DISPATCH_PERIOD = 10;

    private final GoogleAnalytics mGoogleAnalytics;
    private Tracker mTracker;

    protected GoogleAnalyticsManager(Context context) {
        super (context);

        mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        mGoogleAnalytics.setLocalDispatchPeriod(LOCAL_DISPATCH_PERIOD);

        register();
    }

    protected void setTrackingId(String trackingId) {
        // Replaces any earlier tracker, so later sends go to the new tracking id.
        mTracker = mGoogleAnalytics.newTracker(trackingId);
    }

    public void startReport(Activity activity) {
        mGoogleAnalytics.reportActivityStart(activity);
    }

    public void stopReport(Activity activity) {
        mGoogleAnalytics.reportActivityStop(activity);
    }

    @DebugLog
    protected void sendTag(String tag) {
        if (mTracker != null) {
            mTracker.setScreenName(tag);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @DebugLog
    protected void sendEvent(String category, String action, String label) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .build()
            );
        }
    }

}
