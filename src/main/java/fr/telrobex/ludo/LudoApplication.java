package fr.telrobex.ludo;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.squareup.leakcanary.LeakCanary;

import fr.telrobex.jeunesse.core.model.XiTiConfig;
import fr.telrobex.jeunesse.core.util.LifecycleHelper;
import fr.telrobex.jeunesse.core.util.Utils;
import fr.telrobex.ludo.manager.LudoAdjustManager;
import fr.telrobex.ludo.manager.LudoConfigManager;
import fr.telrobex.ludo.manager.LudoGaManager;
import fr.telrobex.ludo.manager.LudoHeroesManager;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.manager.LudoXiTiManager;
import fr.telrobex.ludo.ui.player.VideoPlayer;

import io.fabric.sdk.android.Fabric;

public class LudoApplication extends Application {

    //region FIELDS

    /**
     * Manager for network
     */
    private LudoNetworkManager mNetworkManager;

    /**
     * Manager for App configuration
     */
    private LudoConfigManager mConfigManager;

    /**
     * Manager for XiTi dispatch
     */
    private LudoXiTiManager mXiTiManager;

    /**
     * Manager for Google Analytics
     */
    private LudoGaManager mGoogleAnalyticsManager;

    /**
     * Manager for heroes playlists
     */
    private LudoHeroesManager mPlaylistManager;

    /**
     * Manager for offline videos
     */
    private LudoOfflineManager mOfflineManager;

    /**
     * Manager for Adjust tracking
     */
    private LudoAdjustManager mAdjustManager;

    private static final String DOMAIN = "LOGC238";
    private static final String SECURE_DOMAIN = "logs1238";
    private static final String TAG = LudoApplication.class.getSimpleName();

    //endregion FIELDS

    static Context myContext;

    public static Context getContext() {
        return myContext;
    }

    //region OBJECT

    @Override
    public void onCreate() {
        super.onCreate();

        // Returning early keeps the heap-analysis process from running app setup, including every
        // manager below.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        LeakCanary.install(this);

        configureStrictMode();

        // Kept only from the first call; other classes read it through getContext().
        if(myContext == null) {
            myContext = getApplicationContext();
        }
        // initialize statics utilities
        Utils.initConstants(myContext);

        // initialize video player configuration
        VideoPlayer.setupPlayerConfiguration();

        // manager to get activity lifecycles data
        LifecycleHelper.init(this);

        // init event subscribers
        registerEventBusSubscribers();

        // Initialize Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Placed after the managers, so its manager exists before its lifecycle callbacks are
        // registered.
        initializeAdjust();

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // MultiDex must be installed here, before onCreate touches classes from secondary dex
        // files.
        super.attachBaseContext(base);
        // MultiDex workaround (used when 65k methods limit exceeded)
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        // Manager teardown runs before the parent call; onTerminate is not invoked on real
        // devices, so this release is not guaranteed.
        releaseEventBusSubscribers();
        super.onTerminate();
    }

    //endregion OBJECT

    //region INTERNAL METHODS

    private void registerEventBusSubscribers() {
        // done in onCreate in order to have configuration at startup
        mNetworkManager = LudoNetworkManager.getInstance(getApplicationContext());
        // Configuration is created right after networking, which it may depend on at startup.
        mConfigManager = LudoConfigManager.with(getApplicationContext());

        mGoogleAnalyticsManager = LudoGaManager.getInstance(getApplicationContext());

        // create playlist manager
        mPlaylistManager = LudoHeroesManager.getInstance(getApplicationContext());

        // create offline manager
        mOfflineManager = LudoOfflineManager.getInstance(getApplicationContext());

        //done in onCreate in order to have configuration at startup
        configureXiTi();
    }

    private void releaseEventBusSubscribers() {
        // Each null check covers managers that were never created, such as after the early return
        // for the analyzer process.
        if (mNetworkManager != null) {
            mNetworkManager.destroy();
        }

        if (mConfigManager != null) {
            mConfigManager.destroy();
        }

        if (mXiTiManager != null) {
            mXiTiManager.destroy();
        }

        if (mGoogleAnalyticsManager != null) {
            mGoogleAnalyticsManager.destroy();
        }

        if (mPlaylistManager != null) {
            mPlaylistManager.destroy();
        }

        if (mOfflineManager != null) {
            mOfflineManager.destroy();
        }

        if (mAdjustManager != null) {
            mAdjustManager.destroy();
        }
    }

    /**
     * Init Adjust analytic platform with the Adjust app token.
     */
    private void initializeAdjust() {
        // strings
        final String token = getResources().getString(R.string.adjust_app_token);

        // adjust
        mAdjustManager = LudoAdjustManager.with(getApplicationContext(), token);
        // The callbacks are registered once per process; calling this again would add duplicates.
        registerActivityLifecycleCallbacks(new LudoAdjustManager.AdjustLifecycleCallbacks());
    }

    private void configureXiTi() {
        // XiTi level 2
        final int level2;
        if (Utils.isTablet()) {
            level2 = getResources().getInteger(R.integer.at_level2_tablet);
        } else {
            level2 = getResources().getInteger(R.integer.at_level2_smartphone);
        }

        // Only the secure domain is passed; DOMAIN goes unused here.
        final XiTiConfig configuration = new XiTiConfig(
                SECURE_DOMAIN, // secure domain
                getString(R.string.at_site_id), // site id
                level2, // level 2 user for this platform
                true);
        mXiTiManager = LudoXiTiManager.with(getApplicationContext(), configuration);
    }

    private void configureStrictMode() {
    }

    //endregion INTERNAL METHODS
}
