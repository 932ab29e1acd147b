/*
 * Publishes player events as in-process intents through LocalBroadcastManager, with one
 * broadcaster per player UUID kept in a static weak map and handed out by getInstance. Each public
 * send method builds an intent with a fixed action string and adds its extras, often leaving out
 * null or empty values so that receivers see a missing key rather than a null value. Every method
 * ends in the private sendBroadcast, which logs the action, stamps the player UUID and picks
 * asynchronous or synchronous delivery. Media events share putMediaExtraData for their common
 * fields. An instance holds only its manager and UUID, so the send methods need no particular call
 * order.
 */
package fr.telrobex.player.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.tracking.ad.AdTrackingEvent;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.ad.Ad;
import fr.telrobex.player.webservice.model.gio.Video;

import java.io.Serializable;
import java.util.List;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so instances come only from getInstance, and each one stays bound to
 * a single player UUID.
 */
public class FtvPlayerBroadcaster {
    private static final String LOG_TAG = "FtvPlayerBroadcaster";

    /**
     * Taken from the context passed on first creation; it delivers only to receivers registered
     * with LocalBroadcastManager in this process, not to system-wide receivers.
     */
    private final LocalBroadcastManager mBroadcastManager;
    /**
     * Added to every outgoing intent in sendBroadcast, so receivers listening to a shared action
     * can filter events by player.
     */
    private final String mPlayerUUID;
    /**
     * Keyed by player UUID and looked up with String equality, so an equal UUID string returns the
     * existing broadcaster; keys are weakly held, so an entry may be dropped by the garbage
     * collector.
     */
    private static volatile WeakHashMap<String, FtvPlayerBroadcaster> sInstances = new WeakHashMap<>();

    private FtvPlayerBroadcaster(Context context, String playerUUID) {
        // A null context, or a null or empty UUID, fails here; getInstance has already looked the
        // UUID up in the map before reaching this check.
        if (context == null || TextUtils.isEmpty(playerUUID)) {
            throw new IllegalArgumentException("Context and playerUUID cannot be null or empty.");
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mPlayerUUID = playerUUID;
    }

    /**
     * The context matters only when no broadcaster exists yet for this UUID; later calls with the
     * same UUID ignore it and return the cached instance.
     */
    public static FtvPlayerBroadcaster getInstance(Context context, String playerUUID) {
        // Locking the class makes the lookup and the insert one step, so two threads asking for
        // the same UUID cannot each create and store their own instance.
        synchronized (FtvPlayerBroadcaster.class) {
            FtvPlayerBroadcaster instance = sInstances.get(playerUUID);
            if (instance == null) {
                instance = new FtvPlayerBroadcaster(context, playerUUID);
                sInstances.put(playerUUID, instance);
            }
            return instance;
        }
    }

    /**
     * This sends the same action and extra as sendPlayerStateUpdated, so receivers cannot tell the
     * two calls apart from the intent; a null state sends nothing.
     */
    public void sendPlayerStateInitialized(FtvPlayerState state) {
        if (state != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED");
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE", state);
            sendBroadcast(intent);
        }
    }

    public void sendPlayerStateUpdated(FtvPlayerState state) {
        if (state != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED");
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE", state);
            sendBroadcast(intent);
        }
    }

    /**
     * The scheduler methods below attach only the arguments that are non-null, so receivers must
     * check for each extra before reading it.
     */
    public void sendSchedulerContentRetrieved(FtvVideo ftvVideo, InfoOeuvre infoOeuvre) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        if (infoOeuvre != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_CONTENT_RETRIEVED", infoOeuvre);
        }
        sendBroadcast(intent);
    }

    public void sendSchedulerContentVideoExtracted(FtvVideo ftvVideo, Video video){
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        if (video != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_CONTENT_VIDEO_EXTRACTED", video);
        }
        sendBroadcast(intent);
    }

    public void sendSchedulerUrlTokenized(FtvVideo ftvVideo) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * The site page is left out when null or empty, and the duration when null; the postroll
     * variant uses the same extra keys and differs only in its action.
     */
    public void sendSchedulerAdPrerollPlanCall(FtvVideo ftvVideo, String sitePage, Integer duration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        if (!TextUtils.isEmpty(sitePage)) {
            intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SITE_PAGE", sitePage);
        }
        if (duration != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", duration);
        }
        sendBroadcast(intent);
    }

    /**
     * Unlike the methods above, these strings are put even when null, and the duration is always
     * present as an int.
     */
    public void sendSchedulerAdFreewheelPrerollPlanCall(String csid, String caid, String afid, String sfid, int duration){
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL");
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID", csid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID", caid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_AFID", afid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_SFID", sfid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION", duration);
        sendBroadcast(intent);
    }

    /**
     * This overload shares its action with the one above but carries a single tag extra in place
     * of the four id extras, so receivers tell the two apart by which keys are present.
     */
    public void sendSchedulerAdFreewheelPrerollPlanCall(String tagOas, int duration){
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL");
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS", tagOas);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION", duration);
        sendBroadcast(intent);
    }

    public void sendSchedulerAdPrerollPlanRetrieved(FtvVideo ftvVideo) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    public void sendSchedulerAdPostrollPlanCall(FtvVideo ftvVideo, String sitePage, Integer duration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_POSTROLL_PLAN_CALL");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        if (!TextUtils.isEmpty(sitePage)) {
            intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SITE_PAGE", sitePage);
        }
        if (duration != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", duration);
        }
        sendBroadcast(intent);
    }

    public void sendSchedulerAdPostrollPlanRetrieved(FtvVideo ftvVideo) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_POSTROLL_PLAN_RETRIEVED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * The event name and the data are joined as name, space, colon, space, data; for example an
     * event named START with data x gives "START : x", and null data becomes the text null. A null
     * adEvent throws here.
     */
    public void sendPlayerAdEventTracked(AdTrackingEvent adEvent, String trackingData) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_AD_EVENT_TRACKED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA", adEvent.name() + " : " + trackingData);
        sendBroadcast(intent);
    }

    public void sendPlayerEStatEventTracked(String trackingData) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA", trackingData);
        sendBroadcast(intent);
    }

    /**
     * The URL is put as given, null included, under the same key that sendMediaStarted uses for an
     * ad's click-through.
     */
    public void sendPlayerShowAdClickThrough(String adClickThroughUrl) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH");
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL", adClickThroughUrl);
        sendBroadcast(intent);
    }

    /**
     * The exception must be non-null because its code, message, details, stack trace and retry
     * flag are always read. The navigation indexes are derived from indexInError, so callers must
     * pass the playlist position of the failing item.
     */
    public void sendPlayerOnError(FtvPlayerException exception, FtvVideo ftvError, Media mediaInError, int indexInError, boolean isFirstItemInPlaylist, boolean isLastItemInPlaylist) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ON_ERROR");
        if (ftvError != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvError);
        }
        if (mediaInError != null) {
            putMediaExtraData(intent, mediaInError);
        }
        // Worked example: with indexInError 3, an item that is neither first nor last and a
        // retryable exception, the extras are retry 3, previous 2 and next 4. For the first item
        // the previous key is absent, and for the last item the next key is absent.
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_INDEX", indexInError);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", exception.getErrorCode());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE", exception.getMessage());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS", exception.getErrorDetails());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE", exception.getErrorStackTrace());
        // The retry index is the failing index itself, and it is present only when the exception
        // reports canRetry; its absence tells receivers that a retry is not offered.
        if (exception.canRetry()) {
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY_INDEX", indexInError);
        }
        if (!isFirstItemInPlaylist) {
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_PREVIOUS_INDEX", indexInError - 1);
        }
        if (!isLastItemInPlaylist) {
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_NEXT_INDEX", indexInError + 1);
        }
        sendBroadcast(intent);
        // The warning is logged after the broadcast has been handed off, and it repeats the same
        // code, message, details and stack trace that receivers get.
        Log.w(LOG_TAG, "FtvPlayerError " + exception.getErrorCode() + " - " + exception.getMessage() + "\n" + exception.getErrorDetails() + "\n" + exception.getErrorStackTrace());
    }

    /**
     * Defaults the forced flag to false, so only callers that pass true mark a mode change as
     * coming from configuration.
     */
    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode) {
        sendPlayerOnDisplayModeChange(displayMode, false);
    }

    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode, boolean fromConfiguration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE", displayMode);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED", fromConfiguration);
        sendBroadcast(intent);
    }

    /**
     * The UI-control and buffering actions carry no extras beyond the player UUID that
     * sendBroadcast adds.
     */
    public void sendPlayerUiControllIsShown() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN");
        sendBroadcast(intent);
    }

    public void sendPlayerUiControllIsHidden() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN");
        sendBroadcast(intent);
    }

    public void sendPlayerBufferingStart() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_BUFFERING_START");
        sendBroadcast(intent);
    }

    public void sendPlayerBufferingEnd() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_BUFFERING_END");
        sendBroadcast(intent);
    }

    public void sendPlayerVideoTitleUpdate(String videoTitle) {
        // Receivers must register for this exact action string, spelling included, or they will
        // miss the event.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE", videoTitle);
        sendBroadcast(intent);
    }

    public void sendPlayerBackgroundUpdate(boolean withTransition, String imageUrl) {
        // A background image change is published under the preview action; the URL is put even
        // when null, and the transition flag is always present.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL", imageUrl);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION", withTransition);
        sendBroadcast(intent);
    }

    public void sendPlaylistStarted() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYLIST_STARTED");
        sendBroadcast(intent);
    }

    public void sendPlaylistCompleted() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYLIST_COMPLETED");
        sendBroadcast(intent);
    }

    /**
     * First and last flags are computed from the position: with a total of 5, position 0 is first
     * and position 4 is last; with a total of 1, position 0 is both. With a total of 0, the last
     * check compares against -1.
     */
    public void sendPlaylistItemCallToBePlayed(int positionIndex, PlaylistItem playlistItem, int totalPlaylistItem) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM", playlistItem);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", positionIndex);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM", positionIndex == 0);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM", positionIndex == (totalPlaylistItem - 1));
        sendBroadcast(intent);
    }

    /**
     * Carries the same extras as the call-to-be-played event; only the action differs, which marks
     * how far the item has progressed.
     */
    public void sendPlaylistItemStarted(int positionIndex, PlaylistItem playlistItem, int totalPlaylistItem) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM", playlistItem);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", positionIndex);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM", positionIndex == 0);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM", positionIndex == (totalPlaylistItem - 1));
        sendBroadcast(intent);
    }

    public void sendPlaylistItemCompleted(int positionIndex, PlaylistItem playlistItem, int totalPlaylistItem) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYLIST_ITEM_COMPLETED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM", playlistItem);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", positionIndex);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM", positionIndex == 0);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM", positionIndex == (totalPlaylistItem - 1));
        sendBroadcast(intent);
    }

    /**
     * A null media sends nothing, which is also true of the other media lifecycle methods except
     * the position update.
     */
    public void sendMediaStarted(Media mediaCall) {
        if (mediaCall != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_STARTED");
            putMediaExtraData(intent, mediaCall);
            // The cast assumes that any media reporting isAd is an Ad instance; the click-through
            // extra is added only when the URL is non-empty.
            if (mediaCall.isAd()) {
                Ad ad = (Ad) mediaCall;
                if (!TextUtils.isEmpty(ad.getClickthrough())) {
                    intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL", ad.getClickthrough());
                }
            }
            sendBroadcast(intent);
        }
    }

    /**
     * The position is put unchanged under the seconds key, unlike sendMediaPositionUpdated, which
     * divides its input by 1000. Empty track codes are omitted.
     */
    public void sendMediaPlayingStarted(Media mediaStarted, boolean playWhenReady, int positionS, boolean isFirstPreroll, String audioTrackCode, String subtitlesTrackCode) {
        if (mediaStarted != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
            putMediaExtraData(intent, mediaStarted);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", positionS);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", playWhenReady);
            if (!TextUtils.isEmpty(audioTrackCode)) {
                intent.putExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE", audioTrackCode);
            }
            if (!TextUtils.isEmpty(subtitlesTrackCode)) {
                intent.putExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE", subtitlesTrackCode);
            }
            // The flag is added only when true, so receivers should read a missing key as false;
            // the last-preroll flag in the next method follows the same rule.
            if (isFirstPreroll) {
                intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_IS_FIRST_PREROLL", true);
            }
            sendBroadcast(intent);
        }
    }

    public void sendMediaPlayingCompleted(Media mediaCompleted, boolean isLastPreroll) {
        if (mediaCompleted != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED");
            putMediaExtraData(intent, mediaCompleted);
            if (isLastPreroll) {
                intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_IS_LAST_PREROLL", true);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Defaults to synchronous delivery, while the three-argument stop method defaults to
     * asynchronous; callers relying on ordering should pick the overload with care.
     */
    public void sendMediaIsPaused(Media mediaPaused, int pauseCause, int position) {
        sendMediaIsPaused(mediaPaused, pauseCause, position, false);
    }

    public void sendMediaIsPaused(Media mediaPaused, int pauseCause, int position, boolean isAsync) {
        if (mediaPaused != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED");
            putMediaExtraData(intent, mediaPaused);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", position);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY", pauseCause);
            // With isAsync false, LocalBroadcastManager runs the matching receivers on the calling
            // thread before returning, so the pause is handled before the caller goes on.
            sendBroadcast(intent, isAsync);
        }
    }

    public void sendMediaIsResumed(Media mediaResumed, int position) {
        if (mediaResumed != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED");
            putMediaExtraData(intent, mediaResumed);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", position);
            sendBroadcast(intent);
        }
    }

    /**
     * Defaults to asynchronous delivery, so receivers handle the stop later on the main looper,
     * not during this call.
     */
    public void sendMediaIsStop(Media mediaStop, int stopCauseBy, int position) {
        sendMediaIsStop(mediaStop, stopCauseBy, position, true);
    }

    public void sendMediaIsStop(Media mediaStop, int stopCauseBy, int position, boolean isAsync) {
        if (mediaStop != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_STOP");
            putMediaExtraData(intent, mediaStop);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", position);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY", stopCauseBy);
            sendBroadcast(intent, isAsync);
        }
    }

    /**
     * The countdown is 0, so the event is marked with the countdown-unknown flag set to true.
     */
    public void sendMediaPositionUpdated(Media media, int position) {
        sendMediaPositionUpdated(media, position, 0);
    }

    /**
     * Passing null media sends a position update with no media extras, only the position and the
     * countdown fields.
     */
    public void sendMediaPositionUpdated(int position, int countdownDuration) {
        sendMediaPositionUpdated(null, position, countdownDuration);
    }

    public void sendMediaPositionUpdated(@Nullable Media media, int position, int countdownDuration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED");
        if (media != null) {
            putMediaExtraData(intent, media);
        }
        // The position is treated as milliseconds and divided as a long, which truncates before
        // rounding; for example 1999 gives 1 and 2500 gives 2, so the round never moves the value
        // up.
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", Math.round(position / 1000L));
        // A positive countdown is sent together with an unknown flag of false; zero or a negative
        // value sends only the unknown flag set to true, with no duration key.
        if (countdownDuration > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC", countdownDuration);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN", false);
        } else {
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN", true);
        }
        sendBroadcast(intent);
    }

    /**
     * An empty code leaves the extra out, which receivers can read as no track selected.
     */
    public void sendSubtitlesTrackSelected(String code) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED");
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE", code);
        }
        sendBroadcast(intent);
    }

    /**
     * A null or empty array leaves the list extra out entirely; the audio and sprite-sheet methods
     * below follow the same rule.
     */
    public void sendSubtitlesTracksDetected(String[] codes) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED");
        if (codes != null && codes.length > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST", codes);
        }
        sendBroadcast(intent);
    }

    public void sendAudioTrackSelected(String code) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED");
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE", code);
        }
        sendBroadcast(intent);
    }

    public void sendAudioTracksDetected(String[] codes) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED");
        if (codes != null && codes.length > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST", codes);
        }
        sendBroadcast(intent);
    }

    public void sendSpriteSheetUpdated(String[] spriteSheets) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED");
        if (spriteSheets != null && spriteSheets.length > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST", spriteSheets);
        }
        sendBroadcast(intent);
    }

    /**
     * All share and info fields are put as given, nulls included, under keys shared with the
     * info-click event.
     */
    public void sendPlayerUiShareOnClick(String shareType, String infoVideo, String title, String subtitle, String description) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_SHARE_ON_CLICK");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_SHARE_TYPE", shareType);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_VIDEO", infoVideo);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_TITLE", title);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_SUBTITLE", subtitle);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_DESCRIPTION", description);
        sendBroadcast(intent);
    }

    public void sendPlayerUiInfoOnClick(String infoVideo, String title, String subtitle, String description) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_INFO_ON_CLICK");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_VIDEO", infoVideo);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_TITLE", title);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_SUBTITLE", subtitle);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_INFO_DESCRIPTION", description);
        sendBroadcast(intent);
    }

    public void sendPlayerUiPLaylistOnClick(String categoryName, List<FtvVideo> playlistItems, int startPosition) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_PLAYLIST_ON_CLICK");
        // The cast requires the list's runtime class to be Serializable, or it throws
        // ClassCastException; the position reuses the key of the playlist item events.
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST", (Serializable) playlistItems);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_TITLE", categoryName);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", startPosition);
        sendBroadcast(intent);
    }

    /**
     * The custom-broadcast overloads all end in the four-argument form, and they default to
     * asynchronous delivery when no flag is given.
     */
    public void sendCustomBroadcast(String action) {
        sendCustomBroadcast(action, true);
    }

    public void sendCustomBroadcast(String action, boolean isAsync) {
        sendCustomBroadcast(action, null, isAsync);
    }

    public void sendCustomBroadcast(String action, Bundle extras) {
        sendCustomBroadcast(action, extras, true);
    }

    /**
     * A null action is not rejected here, but it throws when sendBroadcast compares the action
     * string.
     */
    public void sendCustomBroadcast(String action, Bundle extras, boolean isAsync) {
        Intent intent = new Intent(action);
        if (extras != null) {
            // The extras are copied in before sendBroadcast adds the player UUID, so a UUID key in
            // the bundle is overwritten by this instance's UUID.
            intent.putExtras(extras);
        }
        sendBroadcast(intent, isAsync);
    }

    /**
     * Callers check that the media is non-null before calling, because all five getters are
     * invoked with no guard.
     */
    private void putMediaExtraData(Intent intent, Media mediaCall) {
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_UNIQUE_ID", mediaCall.getUUID());
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH", mediaCall.getVideoPath());
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", mediaCall.getDuration());
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", mediaCall.isAd());
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", mediaCall.isLive());
    }

    /**
     * Asynchronous by default, so most events are queued and delivered later on the main looper
     * rather than inside the calling method.
     */
    private void sendBroadcast(Intent intent) {
        sendBroadcast(intent, true);
    }

    private void sendBroadcast(Intent intent, boolean isAsync) {
        // Every action is logged at info level except position updates, which are the only action
        // left out.
        if (!intent.getAction().equals("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED")) {
            Log.i(LOG_TAG, intent.getAction());
        }
        // Stamped last, after all other extras, so the UUID key always holds this instance's UUID
        // whatever the caller put in.
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_UUID", mPlayerUUID);
        // sendBroadcast queues the intent and returns at once, while sendBroadcastSync delivers it
        // to the matching receivers on the current thread before returning.
        if (isAsync) {
            mBroadcastManager.sendBroadcast(intent);
        } else {
            mBroadcastManager.sendBroadcastSync(intent);
        }
    }

    /**
     * Sent asynchronously with no extras beyond the player UUID.
     */
    public void sendRetryLive() {
        sendBroadcast(new Intent("fr.telrobex.player.ACTION_RETRY_LIVE"));
    }
}
