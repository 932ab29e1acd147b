/*
 * Sends screen and click hits to an AT Internet tracker held in static fields, so all instances
 * share one tracker and one config. configure must run first: it stores the config and builds the
 * tracker, and the constructor's register() asserts that the config exists. If building the
 * tracker fails, the error is logged and later sends do nothing.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.atinternet.tracker.Tracker;

import fr.telrobex.jeunesse.core.model.XiTiConfig;

import hugo.weaving.DebugLog;

import java.util.HashMap;

import junit.framework.Assert;

public class XiTiManager extends BaseManager {

    private static final String KEY_SITE_ID = "site";
    private static final String KEY_LOG = "log";
    private static final String KEY_LOG_SSL = "logSSL";
    private static final String KEY_SECURE = "secure";
    private static final String KEY_ID = "identifier";
    private static final String VALUE_ID = "androidId";
    private static final String KEY_CRASH = "enableCrashDetection";

    private static final String LOG_TAG = XiTiManager.class.getSimpleName();

    private static Tracker sTracker;
    /**
     * Also read by send and sendClick for the level2 value.
     */
    private static XiTiConfig sConfig;

    protected XiTiManager(Context context) {
        super(context);

        register();
    }

    protected static void configure(Context context, @NonNull XiTiConfig xitiConfig) {
        sConfig = xitiConfig;

        try {
            // On failure sConfig stays set while sTracker keeps its previous value, which is null
            // on the first call.
            sTracker = new Tracker(context.getApplicationContext(), configuration(xitiConfig));
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Couldn't initialize XiTiManager", ex);
        }
    }

    private static HashMap<String, Object> configuration(@NonNull final XiTiConfig xitiConfig) {
        // Secure configs put the subdomain under "logSSL", others under "log"; for example,
        // isSecure true gives site, logSSL, secure=true, identifier and
        // enableCrashDetection=false.
        final String log = xitiConfig.isSecure ? KEY_LOG_SSL : KEY_LOG;

        return new HashMap<String, Object>() {{
            put(KEY_SITE_ID, xitiConfig.siteId);
            put(log, xitiConfig.subDomain);
            put(KEY_SECURE, xitiConfig.isSecure);
            put(KEY_ID, VALUE_ID);
            put(KEY_CRASH,  false);
        }};
    }

    @Override
    protected void register() {
        // Throws junit's AssertionFailedError when configure has not been called; since this runs
        // from the constructor, construction fails.
        Assert.assertNotNull("Method configure should be called before instantiating your XiTiManager singleton.", sConfig);
        super.register();
    }

    @DebugLog
    protected void send(String tag) {
        try {
            if (sTracker != null) {
                sTracker.Screens().add(tag).setLevel2(sConfig.level2);
                sTracker.dispatch();
            }
        }catch (Exception e){
            Log.e(LOG_TAG,"send : error");
        }
    }

    @DebugLog
    protected void sendClick(String tag) {
        try {
            if ( sTracker != null ) {
                sTracker.Gestures().add(tag).setLevel2(sConfig.level2);
                sTracker.dispatch();
            }
        }catch (Exception e){
            Log.e(LOG_TAG,"sendClick : error");
        }
    }


}
