package fr.telrobex.player.config;

import android.graphics.drawable.Drawable;

import fr.telrobex.player.util.logger.Log;

/**
 * Global configuration shared by every player of the application. init must run once, before
 * any player is built; getInstance returns null until then.
 * The environment only picks the hosts and accounts, which the web services and trackers hold
 * themselves. Every other value keeps its default until a setter changes it.
 */
public class FtvPlayerConfiguration {

    public enum Environment {
        PROD,
        PREPROD,
        MOCK_PROD,
        MOCK_PREPROD
    }

    /**
     * NONE lets RendererUtil choose the renderer from the content and the device; any other value
     * forces that renderer for every media.
     */
    public enum VideoRendererConfig {
        NONE,
        FORCE_NATIVE_RENDERER,
        FORCE_EXO1_RENDERER,
        FORCE_EXO_RENDERER,
        FORCE_VU_DRM_RENDERER
    }

    private static FtvPlayerConfiguration sInstance;

    /**
     * Final, so changing the environment takes a new init.
     */
    private final Environment mEnvironment;
    private VideoRendererConfig mVideoRendererConfig = VideoRendererConfig.NONE;
    private String mDefaultVideoCategory;
    private String mEstatSerialLive;
    private String mEstatSerialVod;
    private boolean mLogEStatEnabled;
    /**
     * Null until set. A player on a device of that type then gets a null oasSitePageRoot.
     */
    private String mOasSitePageRootMobile;
    private String mOasSitePageRootTablet;
    private boolean mSubtitleEnabled;

    private FtvPlayerConfiguration(Environment environment) {
        mEnvironment = environment;
    }

    /**
     * Replaces any previous configuration with a new one holding the defaults.
     */
    public static FtvPlayerConfiguration init(Environment environment) {
        // Players built earlier keep the values they already read from the previous instance.
        sInstance = new FtvPlayerConfiguration(environment);
        return sInstance;
    }

    /**
     * Null before init. FtvPlayerAttrs uses the result without a null check, so init must come
     * first.
     */
    public static FtvPlayerConfiguration getInstance() {
        return sInstance;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public VideoRendererConfig getVideoRendererConfig() {
        return mVideoRendererConfig;
    }

    /**
     * Null gives NONE back, so the renderer choice never switches on null.
     */
    public void setVideoRendererConfig(VideoRendererConfig videoRendererConfig) {
        mVideoRendererConfig = videoRendererConfig != null ? videoRendererConfig : VideoRendererConfig.NONE;
    }

    /**
     * Category sent to the trackers for contents that carry none.
     */
    public String getDefaultVideoCategory() {
        return mDefaultVideoCategory;
    }

    public void setDefaultVideoCategory(String defaultVideoCategory) {
        mDefaultVideoCategory = defaultVideoCategory;
    }

    /**
     * One of the levels of {@link Log} (Log.VERBOSE to Log.ASSERT): lower levels are dropped.
     */
    public void setLogLevel(int logLevel) {
        // The level is set on Log itself, not on this instance, so it survives a later init.
        Log.setLogLevel(logLevel);
    }

    /**
     * Required outside PREPROD, where EStatManager uses its own test serials.
     */
    public String getEstatSerialLive() {
        return mEstatSerialLive;
    }

    public void setEstatSerialLive(String estatSerialLive) {
        mEstatSerialLive = estatSerialLive;
    }

    public String getEstatSerialVod() {
        return mEstatSerialVod;
    }

    public void setEstatSerialVod(String estatSerialVod) {
        mEstatSerialVod = estatSerialVod;
    }

    /**
     * Null lets EStatManager tag the device as tablet or mobile.
     */
    public String getEstatGender() {
        return null;
    }

    /**
     * Always true with no setter, so eStat tracking stays on for every player whatever the
     * environment.
     */
    public boolean isEStatEnabled() {
        return true;
    }

    public boolean isLogEStatEnabled() {
        return mLogEStatEnabled;
    }

    public void setLogEStatEnabled(boolean logEStatEnabled) {
        mLogEStatEnabled = logEStatEnabled;
    }

    /**
     * OAS site page roots; each player takes the one of its device type. A player with ads
     * enabled needs it.
     */
    public String getOasSitePageRootMobile() {
        return mOasSitePageRootMobile;
    }

    public void setOasSitePageRootMobile(String oasSitePageRootMobile) {
        mOasSitePageRootMobile = oasSitePageRootMobile;
    }

    public String getOasSitePageRootTablet() {
        return mOasSitePageRootTablet;
    }

    public void setOasSitePageRootTablet(String oasSitePageRootTablet) {
        mOasSitePageRootTablet = oasSitePageRootTablet;
    }

    public boolean isSubtitleEnabled() {
        return mSubtitleEnabled;
    }

    public void setSubtitleEnabled(boolean subtitleEnabled) {
        mSubtitleEnabled = subtitleEnabled;
    }

    /**
     * These are hard-coded false with no setter: multi-audio, DASH and HLS v5 stay off whatever
     * the environment.
     */
    public boolean isMultiAudioEnabled() {
        return false;
    }

    /**
     * Sprite sheet thumbnails on the seek bar.
     */
    public boolean isThumbnailsEnabled() {
        return false;
    }

    public boolean isVideoFormatDashEnabled() {
        return false;
    }

    public boolean isVideoFormatHlsV5Enabled() {
        return false;
    }

    /**
     * Capping is off: AdCappingUtil records nothing and never skips an ad.
     */
    public boolean isAdCappingEnabled() {
        return false;
    }

    public long getAdCappingDurationSec() {
        return 0;
    }

    /**
     * OAS VAST tracking calls.
     */
    public boolean isAdTrackingEnabled() {
        return true;
    }

    /**
     * When false the ad calls keep the HTTP client's own user agent.
     */
    public boolean isAdWebCallSpecificUserAgentEnabled() {
        return false;
    }

    public boolean isAkamaiStagingSelected() {
        return false;
    }

    public boolean isLogWebAccessEnabled() {
        return false;
    }

    /**
     * Null shows the black screen behind a player that is not playing.
     */
    public Drawable getPlayerBackground() {
        return null;
    }

    /**
     * Null, so each player's kruxUid starts null too.
     */
    public String getKruxUid() {
        return null;
    }

    public String getKruxSegments() {
        return null;
    }

    /**
     * Youbora user name; when empty the Krux uid is used.
     */
    public String getUserId() {
        return null;
    }

    /**
     * DRM policy that each player sets on the gio videos it plays (FtvPlayerAttrs.drmPolicy).
     */
    public String getDrmPolicy() {
        // Null, so each player's drmPolicy starts null until it is set on FtvPlayerAttrs.
        return null;
    }
}
