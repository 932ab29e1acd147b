/*
 * Configures a video player view and the shared player configuration it relies on. Two static
 * methods act on the configuration singleton: setupPlayerConfiguration creates it with init for
 * the production environment and fills in tracking, ad and subtitle settings, and
 * setupPlayerRenderer changes only the renderer on the instance returned by getInstance. Every
 * constructor then routes crash-logger custom keys to Crashlytics and applies per-instance
 * playback settings. Finally it attaches a message widget bound to this player's UUID.
 */
package fr.telrobex.ludo.ui.player;

import android.content.Context;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;

import fr.telrobex.jeunesse.core.util.Utils;
import fr.telrobex.player.FtvPlayer;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.tracking.local.CrashLoggerReceiver;

import hugo.weaving.DebugLog;

public class VideoPlayer extends FtvPlayer {

    private static final String ESTATS_SERIAL = "ESTAT_SERIAL_PLACEHOLDER";
    private static final String OAS_SITE_MOBILE = "www.mobile-site.example";
    private static final String OAS_SITE_TABLET = "www.tablet-site.example";
    private static final boolean SUBTITLES_ENABLED = true;
    private static final String DEFAULT_VIDEO_CATEGORY = "jeunesse";
    public static final boolean PLAYER_CONF_AUTO_START = true;
    public static final int PLAYER_CONF_REPEAT = 2;
    private static final int PLAYER_CONF_ADS_ENABLED = 4;
    public static final boolean PLAYER_CONF_AUTO_PLAY_ON_RESUME = true;
    private static final boolean PLAYER_CONF_FULLSCREEN_AUTO_ENABLED = true;

    /**
     * Uses one tracking serial for both live and on-demand playback and separate ad page roots for
     * phone and tablet. eStat logging is switched off while the serials stay set.
     */
    public static void setupPlayerConfiguration() {
        final FtvPlayerConfiguration playerConfiguration = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        playerConfiguration.setDefaultVideoCategory(DEFAULT_VIDEO_CATEGORY);
        playerConfiguration.setLogLevel(5);
        playerConfiguration.setEstatSerialLive(ESTATS_SERIAL);
        playerConfiguration.setEstatSerialVod(ESTATS_SERIAL);
        playerConfiguration.setLogEStatEnabled(false);
        playerConfiguration.setOasSitePageRootMobile(OAS_SITE_MOBILE);
        playerConfiguration.setOasSitePageRootTablet(OAS_SITE_TABLET);
        playerConfiguration.setSubtitleEnabled(SUBTITLES_ENABLED);
    }

    /**
     * Unlike setupPlayerConfiguration, this creates nothing with init. It modifies whatever
     * instance getInstance returns.
     */
    public static void setupPlayerRenderer() {
        FtvPlayerConfiguration.getInstance().setVideoRendererConfig(FtvPlayerConfiguration.VideoRendererConfig.FORCE_EXO1_RENDERER);
    }

    /**
     * Each of the three constructors calls initCrashLoggerAndPlayer after super. The same setup
     * therefore applies whether the view is built in code or inflated from XML with attributes.
     */
    public VideoPlayer(Context context) {
        super(context);
        initCrashLoggerAndPlayer();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCrashLoggerAndPlayer();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCrashLoggerAndPlayer();
    }

    /**
     * Forwards every custom key/value pair reported by the crash logger to Crashlytics as a string
     * key.
     */
    private final CrashLoggerReceiver.OnCrashLoggerListener mOnCrashLoggerListener = new CrashLoggerReceiver
            .OnCrashLoggerListener() {

        @Override
        public void onCustomKeyUpdate(String key, String value) {
            Crashlytics.setString(key, value);
        }
    };

    /**
     * Registers the crash listener first, then applies the playback settings and the widget.
     */
    private void initCrashLoggerAndPlayer() {
        setOnCrashLoggerListener(mOnCrashLoggerListener);
        configurePlayer();
    }

    /**
     * Public and not idempotent: each call creates and adds a new VideoPlayerMessageWidget, on top
     * of the one added during construction.
     */
    @DebugLog
    public void configurePlayer() {
        setAds(PLAYER_CONF_ADS_ENABLED);
        setAutoStart(PLAYER_CONF_AUTO_START);
        setAutoPlayOnResume(PLAYER_CONF_AUTO_PLAY_ON_RESUME);
        setRepeat(PLAYER_CONF_REPEAT);
        // The fullscreen-auto setter is called only on phones. On tablets it is never called, so
        // the player keeps its own default.
        if (!Utils.isTablet())
            setFullscreenAutoEnabled(PLAYER_CONF_FULLSCREEN_AUTO_ENABLED);
        // The widget is constructed with this player's UUID, read from getAttributes().
        addCustomWidget(new VideoPlayerMessageWidget(getContext(), getAttributes().playerUUID));
    }
}
