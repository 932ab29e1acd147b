package fr.telrobex.player.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import fr.telrobex.player.R;
import fr.telrobex.player.freewheel.FreeWheelConfig;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.DeviceUtil;

import java.util.UUID;

/**
 * Settings of one player. The XML attributes of the view are read once here; FtvPlayer's setters
 * and the player itself change the public fields afterwards. FtvPlayerConfiguration.init must
 * have run before.
 */
public class FtvPlayerAttrs {

    /**
     * ads is a set of flags: ENABLED or DISABLED for the OAS prerolls, ONCE with ENABLED or
     * DISABLED for the next item only. After it, ENABLED | ONCE (9) becomes DISABLED (4) and
     * DISABLED | ONCE (12) becomes ENABLED (1). DISABLED alone (4, the app's setting) leaves the
     * prerolls to FreeWheel.
     */
    private static final int ADS_ENABLED = 1;
    private static final int ADS_DISABLED = 4;
    private static final int ADS_ONCE = 8;

    /**
     * Values of repeat. Any value other than 1 or 2 counts as no repeat.
     */
    private static final int REPEAT_ONE = 1;
    private static final int REPEAT_ALL = 2;

    /**
     * uiControlView flags, one for each default widget.
     */
    private static final int UI_CONTROLL_BAR_AD = 1;
    private static final int UI_CONTROLL_BAR_LIVE = 2;
    private static final int UI_CONTROLL_BAR_VOD = 4;
    private static final int UI_DIALOG_ERROR = 8;
    private static final int UI_LAUNCH_SCREEN = 16;
    private static final int UI_LOADING_SCREEN = 32;

    /**
     * uiTopBarVisibility flags: where the top bar shows, for the content and for the ads.
     */
    private static final int UI_TOP_BAR_INLINE = 1;
    private static final int UI_TOP_BAR_FULLSCREEN = 2;
    private static final int UI_TOP_BAR_AD_INLINE = 4;
    private static final int UI_TOP_BAR_AD_FULLSCREEN = 8;

    /**
     * Ratio the player view keeps when its size is left open; NONE keeps the plain measure.
     */
    public enum Ratio {
        RATIO_NONE(0f),
        RATIO_16_9(16f / 9f),
        RATIO_4_3(4f / 3f);

        public final float ratio;

        Ratio(float ratio) {
            this.ratio = ratio;
        }
    }

    /**
     * Broadcast channels of this player and of its ads player.
     */
    public final String playerUUID = UUID.randomUUID().toString();
    public final String adsPlayerUUID = UUID.randomUUID().toString();

    /**
     * OAS site page root of the device type, from the configuration.
     */
    public final String oasSitePageRoot;
    /**
     * Full OAS site page; when set, it is used as is instead of root + tag.
     */
    public String oasSitePage;
    public String eStatLevel5;
    public String kruxUid;
    public String drmPolicy;
    public String playlistTitle;

    public boolean autoStart = true;
    public boolean autoPlayOnResume;
    public int startPositionSec;
    public int startPlaylistIndex;
    /**
     * The default is 1 (ENABLED). isAdsFreewheelEnabled is true only for exactly 4, so 12
     * (DISABLED | ONCE) does not hand the prerolls to FreeWheel.
     */
    public int ads = ADS_ENABLED;
    public FreeWheelConfig freeWheelConfig = new FreeWheelConfig();
    /**
     * 0 plays the playlist once, 1 repeats the current item, 2 the whole playlist.
     */
    public int repeat;

    public Ratio defaultRatio = Ratio.RATIO_16_9;
    public int uiControlView = UI_CONTROLL_BAR_AD | UI_CONTROLL_BAR_LIVE | UI_CONTROLL_BAR_VOD
            | UI_DIALOG_ERROR | UI_LAUNCH_SCREEN | UI_LOADING_SCREEN;
    public int uiTopBarVisibility = UI_TOP_BAR_INLINE | UI_TOP_BAR_FULLSCREEN
            | UI_TOP_BAR_AD_INLINE | UI_TOP_BAR_AD_FULLSCREEN;
    public Drawable defaultLaunchImage;
    public String defaultLaunchImageUrl;
    public boolean shareButtonEnabled;
    public boolean infoButtonEnabled;
    public boolean playlistButtonEnabled;

    /**
     * When false the player has no inline mode and counts as always fullscreen.
     */
    public boolean fullscreenInOutEnabled;
    public boolean fullscreenAnimEnabled = true;
    public boolean fullscreenAutoEnabled;
    public boolean exitFullscreenOnPlaylistCompleted;
    public boolean forceImmersion;

    /**
     * Start bitrates of the ExoPlayer 1 HLS renderer, in bits per second, on mobile network and on
     * wifi; 0 leaves the choice to the renderer.
     */
    public int adaptiveStartBitrate;
    public int adaptiveStartBitrateWifi;

    public FtvPlayerAttrs(Context context, AttributeSet attrs) {
        final FtvPlayerConfiguration configuration = FtvPlayerConfiguration.getInstance();
        // The configuration is read once here, so later changes to it do not reach this player.
        // getInstance is null before init, and this line would throw.
        oasSitePageRoot = DeviceUtil.isTabletDevice(context)
                ? configuration.getOasSitePageRootTablet() : configuration.getOasSitePageRootMobile();
        kruxUid = configuration.getKruxUid();
        drmPolicy = configuration.getDrmPolicy();

        // Only these four attributes come from XML. Every other field keeps its initializer until
        // a setter changes it.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FtvPlayer);
        try {
            // The XML default is true, so a player without the attribute has an inline mode.
            fullscreenInOutEnabled = typedArray.getBoolean(R.styleable.FtvPlayer_fullscreenInOutEnabled, true);
            forceImmersion = typedArray.getBoolean(R.styleable.FtvPlayer_forceImmersion, false);
            adaptiveStartBitrate = typedArray.getInt(R.styleable.FtvPlayer_adaptiveStartBitrate, 0);
            adaptiveStartBitrateWifi = typedArray.getInt(R.styleable.FtvPlayer_adaptiveStartBitrateWifi, 0);
        } finally {
            // The TypedArray must be recycled even when a read throws.
            typedArray.recycle();
        }
    }

    public boolean isAdsEnabled() {
        return (ads & ADS_ENABLED) != 0;
    }

    public boolean isAdsDisabled() {
        return (ads & ADS_DISABLED) != 0;
    }

    /**
     * ONCE counts only together with ENABLED or DISABLED. ONCE alone (8) reports neither enabled
     * once nor disabled once.
     */
    public boolean isAdsEnabledOnce() {
        return isAdsEnabled() && (ads & ADS_ONCE) != 0;
    }

    public boolean isAdsDisabledOnce() {
        return isAdsDisabled() && (ads & ADS_ONCE) != 0;
    }

    public boolean isAdsFreewheelEnabled() {
        return ads == ADS_DISABLED;
    }

    public boolean isRepeatOne() {
        return repeat == REPEAT_ONE;
    }

    public boolean isRepeatAll() {
        return repeat == REPEAT_ALL;
    }

    public boolean isUiControllBarAdEnabled() {
        return (uiControlView & UI_CONTROLL_BAR_AD) != 0;
    }

    public boolean isUiControllBarLiveEnabled() {
        return (uiControlView & UI_CONTROLL_BAR_LIVE) != 0;
    }

    public boolean isUiControllBarVodEnabled() {
        return (uiControlView & UI_CONTROLL_BAR_VOD) != 0;
    }

    public boolean isUiDialogErrorEnabled() {
        return (uiControlView & UI_DIALOG_ERROR) != 0;
    }

    public boolean isUiLaunchScreenEnabled() {
        return (uiControlView & UI_LAUNCH_SCREEN) != 0;
    }

    public boolean isUiLoadingScreenEnabled() {
        return (uiControlView & UI_LOADING_SCREEN) != 0;
    }

    /**
     * Any mode other than Fullscreen uses the inline flags. For example, an ad in fullscreen
     * checks flag 8.
     */
    public boolean isUiTopBarVisible(boolean isAd, DisplayMode displayMode) {
        final int flag;
        if (displayMode == DisplayMode.Fullscreen) {
            flag = isAd ? UI_TOP_BAR_AD_FULLSCREEN : UI_TOP_BAR_FULLSCREEN;
        } else {
            flag = isAd ? UI_TOP_BAR_AD_INLINE : UI_TOP_BAR_INLINE;
        }
        return (uiTopBarVisibility & flag) != 0;
    }
}
