package tv.freewheel.ad.interfaces;

/**
 * Stand-in for FreeWheel's constants (the ad SDK is not available): the names and values this
 * stand-in uses for its events, keys, slot classes and states.
 */
public interface IConstants {

    default String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    default String EVENT_ERROR() { return "error"; }
    default String EVENT_SLOT_PRELOADED() { return "slotPreloaded"; }
    default String EVENT_SLOT_STARTED() { return "slotStarted"; }
    default String EVENT_SLOT_ENDED() { return "slotEnded"; }
    default String EVENT_AD_IMPRESSION() { return "adImpression"; }
    default String EVENT_AD_PAUSE() { return "adPause"; }
    default String EVENT_AD_RESUME() { return "adResume"; }
    default String EVENT_AD_BUFFERING_START() { return "adBufferingStart"; }
    default String EVENT_AD_BUFFERING_END() { return "adBufferingEnd"; }
    default String EVENT_AD_CLICK() { return "adClick"; }
    default String EVENT_TYPE_CLICK() { return "click"; }

    default String INFO_KEY_SUCCESS() { return "success"; }
    default String INFO_KEY_CUSTOM_ID() { return "customId"; }
    default String INFO_KEY_AD_ID() { return "adId"; }
    default String INFO_KEY_ADINSTANCE() { return "adInstance"; }
    default String INFO_KEY_ERROR_CODE() { return "errorCode"; }
    default String INFO_KEY_ERROR_INFO() { return "errorInfo"; }

    default int TIME_POSITION_CLASS_PREROLL() { return 1; }
    default int TIME_POSITION_CLASS_MIDROLL() { return 2; }
    default String ADUNIT_PREROLL() { return "preroll"; }
    default String ADUNIT_MIDROLL() { return "midroll"; }

    default int ID_TYPE_CUSTOM() { return 1; }
    default int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 1; }
    default int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }

    default String PARAMETER_CLICK_DETECTION() { return "clickDetection"; }
    default int PARAMETER_LEVEL_GLOBAL() { return 1; }

    default String ACTIVITY_STATE_PAUSE() { return "pause"; }
    default String ACTIVITY_STATE_RESUME() { return "resume"; }
    default String VIDEO_STATE_PLAYING() { return "playing"; }
    default String VIDEO_STATE_PAUSED() { return "paused"; }
    default String VIDEO_STATE_STOPPED() { return "stopped"; }
    default String VIDEO_STATE_COMPLETED() { return "completed"; }
}
