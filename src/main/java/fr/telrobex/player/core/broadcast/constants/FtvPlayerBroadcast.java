/*
 * Holds string identifiers and small integer codes that the player's components pass to each
 * other, grouped by prefix: ACTION_ strings name the events, EXTRA_ strings name the keys of
 * values carried with an event, and the int constants are the values allowed under some of those
 * keys. Nothing here sends or receives anything, and no field changes at run time. Sender and
 * receiver only need to use the same constant. A receiver tells events apart by comparing full
 * strings, so each string must stay unique. Java copies these constant values into every class
 * that uses them, so a change reaches those classes only after they are rebuilt.
 */
package fr.telrobex.player.core.broadcast.constants;

/**
 * Declared abstract with only static members, so it is never instantiated with new and holds no
 * instance state; a subclass may still extend it and inherit the constants without qualifying
 * them.
 */
public abstract class FtvPlayerBroadcast {
    /**
     * Most action strings are the shared "fr.telrobex.player." prefix plus the constant's own
     * name. The few that differ are noted where they occur, and a receiver has to match the
     * string, not the constant name.
     */
    public static final String ACTION_PLAYER_STATE_CHANGED = "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED";

    /**
     * Scheduler actions cover the steps around getting content: a tokenized URL, retrieved content
     * and an extracted video. The code here fixes no order between them.
     */
    public static final String ACTION_SCHEDULER_URL_TOKENIZED = "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED";
    public static final String ACTION_SCHEDULER_CONTENT_RETRIEVED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED";
    public static final String ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED";

    /**
     * Preroll and postroll each have a CALL action and a RETRIEVED action with otherwise matching
     * names. They are separate strings, so a listener for one does not see the other.
     */
    public static final String ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL = "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL";
    public static final String ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED = "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED";
    public static final String ACTION_SCHEDULER_AD_POSTROLL_PLAN_CALL = "fr.telrobex.player.ACTION_SCHEDULER_AD_POSTROLL_PLAN_CALL";
    public static final String ACTION_SCHEDULER_AD_POSTROLL_PLAN_RETRIEVED = "fr.telrobex.player.ACTION_SCHEDULER_AD_POSTROLL_PLAN_RETRIEVED";

    /**
     * The FreeWheel-named preroll actions are distinct from the generic preroll pair above, so a
     * receiver registered for one set misses the other.
     */
    public static final String ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL = "fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL";
    public static final String ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL = "fr.telrobex.player.ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL";

    /**
     * Media lifecycle actions. No two strings in this file are equal; adding a constant with a
     * string already in use would make the two events impossible to tell apart.
     */
    public static final String ACTION_MEDIA_STARTED                      = "fr.telrobex.player.ACTION_MEDIA_STARTED";
    public static final String ACTION_MEDIA_IS_STOP                      = "fr.telrobex.player.ACTION_MEDIA_IS_STOP";
    public static final String ACTION_MEDIA_IS_PAUSED                    = "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED";
    public static final String ACTION_MEDIA_IS_RESUMED                   = "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED";
    public static final String ACTION_MEDIA_POSITION_UPDATED             = "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED";
    public static final String ACTION_MEDIA_PLAYING_STARTED              = "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED";
    public static final String ACTION_MEDIA_PLAYING_COMPLETED            = "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED";

    /**
     * Error and buffering actions. The start and end of buffering are two separate strings rather
     * than one action with a flag.
     */
    public static final String ACTION_PLAYER_ON_ERROR                    = "fr.telrobex.player.ACTION_PLAYER_ON_ERROR";
    public static final String ACTION_PLAYER_BUFFERING_START             = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START";
    public static final String ACTION_PLAYER_BUFFERING_END               = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END";

    /**
     * Click actions for the playlist, info and share controls. Their keys appear further down,
     * under EXTRA_PLAYER_INFO_, EXTRA_PLAYER_SHARE_TYPE and EXTRA_PLAYLIST.
     */
    public static final String ACTION_PLAYER_UI_PLAYLIST_ON_CLICK        = "fr.telrobex.player.ACTION_PLAYER_UI_PLAYLIST_ON_CLICK";
    public static final String ACTION_PLAYER_UI_INFO_ON_CLICK            = "fr.telrobex.player.ACTION_PLAYER_UI_INFO_ON_CLICK";
    public static final String ACTION_PLAYER_UI_SHARE_ON_CLICK           = "fr.telrobex.player.ACTION_PLAYER_UI_SHARE_ON_CLICK";

    public static final String ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN       = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN";
    public static final String ACTION_PLAYER_UI_CONTROLL_IS_SHOWN        = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN";
    /**
     * The string spells CLICKTHROUGH as one word while the constant name splits it, so code
     * comparing against a typed-out string must use the one-word spelling.
     */
    public static final String ACTION_PLAYER_SHOW_AD_CLICK_THROUGH       = "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH";

    /**
     * The string says PREVIEW_UDAPTE rather than BACKGROUND_IMAGE_UDAPTE, so a match written from
     * the constant name would fail; the misspelt UDAPTE is part of the value in both this constant
     * and the next.
     */
    public static final String ACTION_PLAYER_BACKGROUND_IMAGE_UDAPTE     = "fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE";
    public static final String ACTION_PLAYER_VIDEO_TITLE_UDAPTE          = "fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE";

    /**
     * Display-mode change action; its keys are EXTRA_PLAYER_DISPLAY_MODE and
     * EXTRA_PLAYER_DISPLAY_MODE_FORCED below.
     */
    public static final String ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE            = "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE";

    /**
     * Tracking actions for ad events and for the ESTAT-named events are separate strings, so each
     * kind can be listened to on its own.
     */
    public static final String ACTION_PLAYER_AD_EVENT_TRACKED            = "fr.telrobex.player.ACTION_PLAYER_AD_EVENT_TRACKED";

    public static final String ACTION_PLAYER_ESTAT_EVENT_TRACKED         = "fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED";

    /**
     * Playlist actions exist at two levels, the whole playlist and single items, each with started
     * and completed. ITEM_CALL_TO_BE_PLAYED is a fifth string distinct from both levels.
     */
    public static final String ACTION_PLAYLIST_STARTED                   = "fr.telrobex.player.ACTION_PLAYLIST_STARTED";
    public static final String ACTION_PLAYLIST_COMPLETED                 = "fr.telrobex.player.ACTION_PLAYLIST_COMPLETED";
    public static final String ACTION_PLAYLIST_ITEM_STARTED              = "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED";
    public static final String ACTION_PLAYLIST_ITEM_COMPLETED            = "fr.telrobex.player.ACTION_PLAYLIST_ITEM_COMPLETED";
    public static final String ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED    = "fr.telrobex.player.ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED";

    /**
     * Sprite-sheet list action; EXTRA_SPRITE_SHEET_LIST near the end is the key with the matching
     * name.
     */
    public static final String ACTION_SPRITE_SHEET_LIST_UPDATED          = "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED";

    /**
     * The string has the singular TRACK although the constant name says TRACKS, so the value and
     * the name cannot be swapped when matching.
     */
    public static final String ACTION_AUDIO_TRACKS_DETECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED";
    public static final String ACTION_AUDIO_TRACK_SELECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED";

    /**
     * As with the audio action above, the string is singular TRACK while the constant name is
     * plural.
     */
    public static final String ACTION_SUBTITLES_TRACKS_DETECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED";
    public static final String ACTION_SUBTITLES_TRACK_SELECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED";


    //used to notify custom control UI to player
    public static final String ACTION_CONTROL_EVENT                      = "fr.telrobex.player.ACTION_CONTROL_EVENT";

    /**
     * Action for the ad more-infos click. It shares the ACTION_CONTROL_ prefix with the control
     * event action but is a separate string, so it is not delivered under ACTION_CONTROL_EVENT.
     */
    public static final String ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK      = "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK";

    /**
     * Freeze and unfreeze of the UI auto-hide are two separate actions instead of one action with
     * a boolean key, so a receiver has to register for both to follow the full cycle.
     */
    public static final String ACTION_CONTROL_FREEZE_UI_AUTO_HIDE = "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE";
    public static final String ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE = "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE";

    /**
     * Live retry action; no key in this file carries its name.
     */
    public static final String ACTION_RETRY_LIVE                         = "fr.telrobex.player.ACTION_RETRY_LIVE";


    /**
     * Key whose value is meant to be one of the int codes EXTRA_CONTROL_EVENT_VALUE_PLAY through
     * EXTRA_CONTROL_EVENT_VALUE_PLAYLIST below.
     */
    public static final String EXTRA_CONTROL_EVENT_KEY                              = "fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY";

    /**
     * Unlike the other EXTRA_CONTROL_EVENT_VALUE_ constants, this one is a String and not an int
     * code, so it can never equal a value read under EXTRA_CONTROL_EVENT_KEY.
     */
    public static final String EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_AUTO_ON_ORIENTATION = "fr.telrobex.player.EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_AUTO_ON_ORIENTATION";

    /**
     * Keys for launching a video: a no-ad flag, a URL and an id. They are three independent keys,
     * and nothing here says which of them must be present.
     */
    public static final String EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_NO_AD               = "fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_NO_AD";
    public static final String EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_URL               = "fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_URL";
    public static final String EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_ID               = "fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_ID";

    /**
     * Seek keys. The two position keys are named in seconds, and the playlist index key is
     * separate from them.
     */
    public static final String EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX    = "fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX";
    public static final String EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC           = "fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC";
    public static final String EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC         = "fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC";

    /**
     * Control event codes run from 1 through 15 with no gaps or repeats, so a switch on the value
     * under EXTRA_CONTROL_EVENT_KEY can tell every one apart. A new code needs an unused number,
     * such as 16.
     */
    public static final int EXTRA_CONTROL_EVENT_VALUE_PLAY              = 1;
    public static final int EXTRA_CONTROL_EVENT_VALUE_PAUSE             = 2;
    public static final int EXTRA_CONTROL_EVENT_VALUE_STOP              = 3;
    public static final int EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_IN     = 4;
    public static final int EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_OUT    = 5;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SEEKING_START     = 6;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SEEKING_END       = 7;
    public static final int EXTRA_CONTROL_EVENT_VALUE_JUMP_TO           = 8;
    public static final int EXTRA_CONTROL_EVENT_VALUE_NEXT              = 9;
    public static final int EXTRA_CONTROL_EVENT_VALUE_PREV              = 10;
    public static final int EXTRA_CONTROL_EVENT_VALUE_LAUNCH_NEW_VIDEO  = 11;
    public static final int EXTRA_CONTROL_EVENT_VALUE_REPLAY            = 12;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SHARE             = 13;
    public static final int EXTRA_CONTROL_EVENT_VALUE_INFO              = 14;
    public static final int EXTRA_CONTROL_EVENT_VALUE_PLAYLIST          = 15;

    /**
     * Audio track keys come as a list key plus a single-code key. The subtitle keys below mirror
     * this layout with their own strings.
     */
    public static final String EXTRA_AUDIO_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST";
    public static final String EXTRA_AUDIO_TRACK_CODE = "fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE";

    public static final String EXTRA_SUBTITLES_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST";
    public static final String EXTRA_SUBTITLES_TRACK_CODE = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE";


    /**
     * Key for a video object passed with an event; its type is not fixed by this constant.
     */
    public static final String EXTRA_FTV_VIDEO                                 = "fr.telrobex.player.EXTRA_FTV_VIDEO";

    /**
     * Keys for the player's UUID and its state value. Being separate keys lets one event carry
     * both.
     */
    public static final String EXTRA_PLAYER_UUID                                = "fr.telrobex.player.EXTRA_PLAYER_UUID";
    public static final String EXTRA_PLAYER_STATE_VALUE                         = "fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE";

    /**
     * Both scheduler keys have strings beginning EXTRA_PLAYER_ instead of EXTRA_SCHEDULER_, unlike
     * their constant names.
     */
    public static final String EXTRA_SCHEDULER_CONTENT_VIDEO_EXTRACTED          = "fr.telrobex.player.EXTRA_PLAYER_CONTENT_VIDEO_EXTRACTED";
    public static final String EXTRA_SCHEDULER_CONTENT_RETRIEVED                = "fr.telrobex.player.EXTRA_PLAYER_CONTENT_RETRIEVED";

    /**
     * Position and duration keys are named in seconds. The first-preroll and last-preroll keys are
     * two independent flags, so an event can carry both when one ad is the whole preroll.
     */
    public static final String EXTRA_MEDIA_POSITION_SEC                         = "fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC";
    public static final String EXTRA_MEDIA_VIDEO_PATH                           = "fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH";
    public static final String EXTRA_MEDIA_DURATION_SEC                         = "fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC";
    public static final String EXTRA_MEDIA_AD_IS_LAST_PREROLL                   = "fr.telrobex.player.EXTRA_MEDIA_AD_IS_LAST_PREROLL";
    public static final String EXTRA_MEDIA_AD_IS_FIRST_PREROLL                  = "fr.telrobex.player.EXTRA_MEDIA_AD_IS_FIRST_PREROLL";
    public static final String EXTRA_MEDIA_IS_LIVE                              = "fr.telrobex.player.EXTRA_MEDIA_IS_LIVE";
    public static final String EXTRA_MEDIA_IS_AD                                = "fr.telrobex.player.EXTRA_MEDIA_IS_AD";
    public static final String EXTRA_MEDIA_UNIQUE_ID                            = "fr.telrobex.player.EXTRA_MEDIA_UNIQUE_ID";
    public static final String EXTRA_MEDIA_STARTED_PLAY_WHEN_READY              = "fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY";
    /**
     * Pause causes use 1, 3 and 7 with gaps between them. Each number equals the stop cause with
     * the matching name: 1 for a user action, 3 for the activity pausing, 7 for control being
     * taken.
     */
    public static final String EXTRA_MEDIA_ON_PAUSE_CAUSE_BY                        = "fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY";
    public static final int    EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_USER_ACTION_PAUSE     = 1;
    public static final int    EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_ACTIVITY_PAUSED       = 3;
    public static final int    EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_PLAYER_CONTROL_TAKEN  = 7;

    /**
     * Stop causes run 1 through 7 with no gaps. Because 1, 3 and 7 are also pause causes, a number
     * alone does not say which set it belongs to; the key it was read from, pause or stop,
     * decides.
     */
    public static final String EXTRA_MEDIA_ON_STOP_CAUSE_BY                        = "fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY";
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_USER_ACTION_STOP          = 1;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_USER_ACTION_LAUNCH_NEW    = 2;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_ACTIVITY_IS_PAUSED        = 3;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_VIDEO_END_REACHED          = 4;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_REINIT                = 5;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_PLAYER_DETACHED       = 6;
    public static final int    EXTRA_MEDIA_ON_STOP_CAUSE_BY_PLAYER_CONTROL_TAKEN  = 7;


    /**
     * Error keys carry code, message, details and stack trace, plus four index keys (current,
     * previous, next and retry). Each is its own string, so any subset can be present.
     */
    public static final String EXTRA_PLAYER_ON_ERROR_CODE                       = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE";
    public static final String EXTRA_PLAYER_ON_ERROR_MESSAGE                    = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE";
    public static final String EXTRA_PLAYER_ON_ERROR_DETAILS                    = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS";
    public static final String EXTRA_PLAYER_ON_ERROR_STACKTRACE                 = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE";
    public static final String EXTRA_PLAYER_ON_ERROR_INDEX                      = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_INDEX";
    public static final String EXTRA_PLAYER_ON_ERROR_PREVIOUS_INDEX             = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_PREVIOUS_INDEX";
    public static final String EXTRA_PLAYER_ON_ERROR_NEXT_INDEX                 = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_NEXT_INDEX";
    public static final String EXTRA_PLAYER_ON_ERROR_RETRY_INDEX                = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY_INDEX";

    /**
     * The duration key's string ends in DURATION without the MIN found in the constant name.
     */
    public static final String EXTRA_AD_PLAN_CALL_SITE_PAGE                     = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_SITE_PAGE";
    public static final String EXTRA_AD_PLAN_CALL_DURATION_MIN                  = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION";

    /**
     * FreeWheel plan keys. The CSID, CAID, SFID and AFID names are used as they stand, and none
     * shares a string with the generic ad plan keys above.
     */
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID                = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID";
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION            = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION";
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID            = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID";
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_SFID            = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_SFID";
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_AFID            = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_AFID";
    public static final String EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS          = "fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS";

    /**
     * The string ends in UNKNOWN while the constant name ends in UNKNOW.
     */
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOW                 = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN";
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC           = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC";

    /**
     * Key for the ad click-through URL, separate from the click-through action's string above.
     */
    public static final String EXTRA_MEDIA_AD_CLICK_THROUGH_URL                 = "fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL";

    /**
     * Background image URL and transition are separate keys from the title key, so an event can
     * update one without the other.
     */
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_URL                = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL";
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION         = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION";
    public static final String EXTRA_PLAYER_VIDEO_TITLE                         = "fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE";

    /**
     * Display mode and its forced flag are two keys, so a receiver reads the flag separately from
     * the mode.
     */
    public static final String EXTRA_PLAYER_DISPLAY_MODE                        = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE";
    public static final String EXTRA_PLAYER_DISPLAY_MODE_FORCED                 = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED";

    /**
     * Info keys for video, description, title and subtitle, carried with the info click action.
     */
    public static final String EXTRA_PLAYER_INFO_VIDEO                          = "fr.telrobex.player.EXTRA_PLAYER_INFO_VIDEO";
    public static final String EXTRA_PLAYER_INFO_DESCRIPTION                    = "fr.telrobex.player.EXTRA_PLAYER_INFO_DESCRIPTION";
    public static final String EXTRA_PLAYER_INFO_TITLE                          = "fr.telrobex.player.EXTRA_PLAYER_INFO_TITLE";
    public static final String EXTRA_PLAYER_INFO_SUBTITLE                       = "fr.telrobex.player.EXTRA_PLAYER_INFO_SUBTITLE";

    /**
     * Share type key, carried with the share click action.
     */
    public static final String EXTRA_PLAYER_SHARE_TYPE                          = "fr.telrobex.player.EXTRA_PLAYER_SHARE_TYPE";

    /**
     * Playlist keys hold the playlist, an item, a position and a title. The first-item and
     * last-item flags are independent, so a one-item playlist can set both.
     */
    public static final String EXTRA_PLAYLIST                                       = "fr.telrobex.player.EXTRA_PLAYLIST";
    public static final String EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM                 = "fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM";
    public static final String EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM                  = "fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM";
    public static final String EXTRA_PLAYLIST_ITEM                                  = "fr.telrobex.player.EXTRA_PLAYLIST_ITEM";
    public static final String EXTRA_PLAYLIST_POSITION                              = "fr.telrobex.player.EXTRA_PLAYLIST_POSITION";
    public static final String EXTRA_PLAYLIST_TITLE                                 = "fr.telrobex.player.EXTRA_PLAYLIST_TITLE";

    /**
     * Renderer type and renderer extras are separate keys, so the extras can travel without the
     * type.
     */
    public static final String EXTRA_PLAYER_RENDERER_TYPE                      = "fr.telrobex.player.EXTRA_PLAYER_RENDERER_TYPE";
    public static final String EXTRA_PLAYER_RENDERER_EXTRAS                    = "fr.telrobex.player.EXTRA_PLAYER_RENDERER_EXTRAS";

    /**
     * Key with the same name as the sprite-sheet list action above.
     */
    public static final String EXTRA_SPRITE_SHEET_LIST                  = "fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST";

    /**
     * Tracking data key, kept apart from the ad and ESTAT tracking actions.
     */
    public static final String EXTRA_PLAYER_TRACKING_DATA                    = "fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA";

}
