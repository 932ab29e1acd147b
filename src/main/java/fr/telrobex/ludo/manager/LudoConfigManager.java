/*
 * Loads the device-specific configuration from a repository when the application-launched event
 * arrives, builds one base image URL per content kind (hero, video, news), and applies per-device
 * feature data. Each base URL is made by filling %format% in the configured image pattern with a
 * format chosen by image width and type. The URL getters later fill %id% and %extension% for a
 * given item. Until loadConfiguration succeeds, the base URLs are null and every URL getter
 * returns null.
 */
package fr.telrobex.ludo.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import fr.telrobex.jeunesse.core.data.config.ConfigDatastore;
import fr.telrobex.jeunesse.core.data.config.ConfigRepository;
import fr.telrobex.jeunesse.core.manager.ConfigManager;
import fr.telrobex.jeunesse.core.model.DeviceConfiguration;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.jeunesse.core.util.Utils;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.ApplicationLaunchedEvent;
import fr.telrobex.ludo.ui.player.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton which retrieve device configuration and provide urls for images
 */
public final class LudoConfigManager extends ConfigManager {

    private static final String LOG_TAG = "LudoConfigManager";

    private static LudoConfigManager sInstance;

    // /////////////////////////////////////////////////////////////////
    //
    // DEVICE CONFIGURATION
    //
    // /////////////////////////////////////////////////////////////////
    private static final String JPG = "jpg";
    // /////////////////////////////////////////////////////////////////
    //
    // MEMBERS
    //
    // /////////////////////////////////////////////////////////////////
    private static final String PNG = "png";
    /**
     * Source of the DeviceConfiguration, backed by a datastore built from the constructor's
     * context.
     */
    private final ConfigRepository mConfigRepository;
    private static final String DATA_DEVICE_TO_EXCLUDE = "deviceToExclude";
    private DeviceConfiguration mDeviceConfiguration;
    /**
     * These base URLs keep %id% and %extension% unfilled. Each is null before a successful load,
     * or when the configuration offers no matching format.
     */
    private String mBaseHeroFormatURL;
    private String mBaseVideoFormatURL;
    private String mBaseNewsFormatURL;
    /**
     * Set only after every step of loadConfiguration has finished without throwing.
     */
    private boolean mIsInitialized;

    private LudoConfigManager(Context context) {
        super(context);
        register();
        mConfigRepository = new ConfigRepository(new ConfigDatastore(context));
    }

    /**
     * Gets the unique instance of this singleton
     *
     * @param context the context to use
     * @return the singleton instance
     */
    public synchronized static LudoConfigManager with(Context context) {
        // The first caller's context is the one kept; later calls return the same instance
        // whatever context they pass.
        if (sInstance == null) {
            sInstance = new LudoConfigManager(context);
        }
        return sInstance;
    }

    @Override
    protected void register() {
        super.register();
        // Subscribes this instance so onEvent receives ApplicationLaunchedEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        // Unsubscribes first so no event reaches the manager while the parent class tears down.
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ApplicationLaunchedEvent applicationLaunchedEvent) {
        // ASYNC delivery runs the repository lookup on a background thread rather than on the
        // thread that posted the event.
        loadConfiguration();
    }

    // /////////////////////////////////////////////////////////////////
    //
    // CONFIGURATION
    //
    // /////////////////////////////////////////////////////////////////
    public void loadConfiguration() {
        try {
            // The three base URLs below read this field, so it must be assigned before them.
            mDeviceConfiguration = mConfigRepository.getDeviceConfig(getDeviceConfigId());
            mBaseHeroFormatURL = formatHeroBaseImageURL();
            mBaseVideoFormatURL = formatVideoBaseImageURL();
            mBaseNewsFormatURL = formatNewsBaseImageURL();
            // A null configuration throws here and is caught below, which leaves mIsInitialized
            // false.
            configure(mDeviceConfiguration.data);

            mIsInitialized = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error Configuration!", e);
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private void configure(HashMap<String, HashMap<String, String>> data) {
        if (data == null) {
            return;
        }

        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;

        for (Map.Entry<String, HashMap<String, String>> featureEntry : data.entrySet()) {
            HashMap<String, String> infos = featureEntry.getValue();
            if (infos.isEmpty()) {
                continue;
            }

            // Only the deviceToExclude feature is acted on. Its inner map goes from manufacturer
            // to a string listing devices.
            if (featureEntry.getKey().equals(DATA_DEVICE_TO_EXCLUDE)) {
                for (Map.Entry<String, String> entry : infos.entrySet()) {
                    if (entry.getValue().isEmpty()) {
                        continue;
                    }
                    // The manufacturer matches ignoring case, but the device test is a
                    // case-sensitive substring check: value "ab,cd" with device "cd" matches.
                    if (!entry.getKey().equalsIgnoreCase(manufacturer)) {
                        continue;
                    }
                    if (!entry.getValue().contains(device)) {
                        continue;
                    }
                    // Runs once per matching entry, so it can run more than once if several keys
                    // equal the manufacturer ignoring case.
                    VideoPlayer.setupPlayerRenderer();
                }
            }
        }
    }

    private String formatHeroBaseImageURL() {
        // getDimension returns pixels as a float, and the cast truncates it (120.75 becomes 120)
        // before the format lookup.
        return formatBaseImageURL((int) getContext().getResources().getDimension(R.dimen.hero_list_item_image_width), 1);
    }

    private String formatVideoBaseImageURL() {
        return formatBaseImageURL((int) mContext.getResources().getDimension(R.dimen.episode_playlist_image_width), 2);
    }

    private String formatNewsBaseImageURL() {
        return formatBaseImageURL((int) mContext.getResources().getDimension(R.dimen.news_image_width), 2);
    }

    private String formatBaseImageURL(int width, int type) {
        // A configuration, a non-empty pattern and a format table are all required; otherwise the
        // method returns null.
        if (mDeviceConfiguration != null && !TextUtils.isEmpty(mDeviceConfiguration.imagePattern) && mDeviceConfiguration.imageFormats != null) {
            String baseURL = mDeviceConfiguration.imagePattern;
            String format = mDeviceConfiguration.imageFormats.getImageFormatId(width, type);
            if (!TextUtils.isEmpty(format)) {
                // Only %format% is filled here: pattern "img/%format%/%id%.%extension%" with
                // format "w120" gives "img/w120/%id%.%extension%".
                return baseURL.replace("%format%", format);
            }
        }
        return null;
    }

    // /////////////////////////////////////////////////////////////////
    //
    // URL
    //
    // /////////////////////////////////////////////////////////////////
    public String getHeroImageURL(Hero hero) {
        return getImageURL(mBaseHeroFormatURL, hero.thumbnail, PNG);
    }

    public String getVideoImageURL(Video video) {
        return getImageURL(mBaseVideoFormatURL, video.thumbnail, JPG);
    }

    private String getImageURL(String baseURL, String id, String extension) {
        // A null base (configuration not loaded, or no matching format) or an empty id gives null
        // instead of a URL.
        if (TextUtils.isEmpty(baseURL) || TextUtils.isEmpty(id)) return null;

        // Continuing the example, id "abc" with PNG turns "img/w120/%id%.%extension%" into
        // "img/w120/abc.png".
        baseURL = baseURL.replace("%id%", id);
        baseURL = baseURL.replace("%extension%", extension);

        return baseURL;
    }

    // /////////////////////////////////////////////////////////////////
    //
    // UTILS
    //
    // /////////////////////////////////////////////////////////////////
    private String getDeviceConfigId() {
        // Tablets and phones ask the repository for different configuration ids.
        return Utils.isTablet() ? "ludo-android-tablet" : "ludo-android-phone";
    }

    /**
     * Package-private. Once true it stays true, even if a later load fails.
     */
    boolean isInitialized() {
        return mIsInitialized;
    }

    public String getNewsImageURL(News news) {
        // Uses the news base URL and the id from News.getImage(), always with the jpg extension.
        return getImageURL(mBaseNewsFormatURL, news.getImage(), JPG);
    }
}
