/*
 * Reports ad playback events by calling the tracking URLs stored on an `Ad`. A per-ad broadcast
 * receiver listens to player actions and turns stop, start, pause, resume, completion, position
 * and display-mode changes into `AdTrackingEvent`s. Each event becomes one `SendTrackingTask` run
 * on the ad tracking executor. The task calls every URL for that event with a custom User-Agent
 * and a `rendering` parameter, then clears the URLs of once-only events. On success it broadcasts
 * the event with the URLs that answered successfully.
 */
package fr.telrobex.player.tracking.ad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.ad.Ad;
import fr.telrobex.player.webservice.model.ad.AdTracking;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdTrackingManager {

    static final String USER_AGENT_HEADER = "User-Agent";

    private static final String LOG_TAG = "AdTrackingManager";

    /**
     * Gates the display-mode branch in `onReceive`, which turns fullscreen and inline changes into
     * FULLSCREEN and EXIT_FULLSCREEN.
     */
    private static final boolean FULLSCREEN_IN_OUT_TRACKING_ENABLE = true;
    private static final boolean VOLUME_MUTE_UNMUTE_TRACKING_ENABLE = false;

    /**
     * Computed once in the constructor and handed to every `SendTrackingTask` for its User-Agent
     * header.
     */
    private final String mUserAgent;

    private final Context mContext;
    private final String mPlayerUUID;
    /**
     * The receiver for the current ad; replaced by `register(Ad)` and dropped by
     * `unregister(true)`.
     */
    private AdTrackingReceiver mReceiver;

    /**
     * Its `value` is appended to each tracking URL as the `rendering` parameter.
     */
    private final Renderer mRenderer;

    public AdTrackingManager(Context context, String playerUUID, Renderer renderer) {
        mContext = context;
        mPlayerUUID = playerUUID;
        // The configuration flag selects the ad-specific User-Agent type, and otherwise
        // `Type.None`.
        mUserAgent = UserAgentUtils.getUserAgent(context, FtvPlayerConfiguration.getInstance().isAdWebCallSpecificUserAgentEnabled() ? UserAgentUtils.Type.Ad : UserAgentUtils.Type.None);
        mRenderer = renderer;
    }

    /**
     * Maps an event to the matching URL list of the ad's tracking. Returns a new empty list when
     * the ad or its tracking is null, and the getter's result otherwise, which can be null once a
     * once-only event has been cleared.
     */
    private static List<String> getTrackingUrls(Ad ad, AdTrackingEvent event) {
        List<String> trackingUrls = new ArrayList<>();

        if(ad != null && ad.getTracking() != null) {
            AdTracking tracking = ad.getTracking();
            switch (event) {
                case CREATIVE_VIEW:
                    trackingUrls = tracking.getCreativeView();
                    break;
                case IMPRESSION:
                    trackingUrls = tracking.getImpression();
                    break;
                case START:
                    trackingUrls = tracking.getStart();
                    break;
                case PAUSE:
                    trackingUrls = tracking.getPause();
                    break;
                case FIRST_QUARTILE:
                    trackingUrls = tracking.getFirstQuartile();
                    break;
                case MIDPOINT:
                    trackingUrls = tracking.getMidpoint();
                    break;
                case THIRD_QUARTILE:
                    trackingUrls = tracking.getThirdQuartile();
                    break;
                case COMPLETE:
                    trackingUrls = tracking.getComplete();
                    break;
                case ALMOST_COMPLETE:
                    trackingUrls = tracking.getAlmostComplete();
                    break;
                case RESUME:
                    trackingUrls = tracking.getResume();
                    break;
                case REWIND:
                    trackingUrls = tracking.getRewind();
                    break;
                case FULLSCREEN:
                    trackingUrls = tracking.getFullscreen();
                    break;
                case EXIT_FULLSCREEN:
                    trackingUrls = tracking.getExitFullscreen();
                    break;
                case CLOSE:
                    trackingUrls = tracking.getClose();
                    break;
                case MUTE:
                    trackingUrls = tracking.getMute();
                    break;
                case UNMUTE:
                    trackingUrls = tracking.getUnmute();
                    break;
                default:
                    break;
            }
        }

        return trackingUrls;
    }

    /**
     * Nulls the event's URL list on the ad's tracking so a later `getTrackingUrls` call returns
     * null, and nothing is sent a second time for that ad.
     */
    private static void clearOnceTrackingUrls(Ad ad, AdTrackingEvent event) {
        // Repeatable events such as PAUSE, RESUME and MUTE keep their URLs, so they can be
        // reported on every occurrence.
        if(event.once) {
            if(ad == null || ad.getTracking() == null) {
                return;
            }
            AdTracking tracking = ad.getTracking();
            switch (event) {
                case CREATIVE_VIEW:
                    tracking.setCreativeView(null);
                    break;
                case IMPRESSION:
                    tracking.setImpression(null);
                    break;
                case START:
                    tracking.setStart(null);
                    break;
                case PAUSE:
                    tracking.setPause(null);
                    break;
                case FIRST_QUARTILE:
                    tracking.setFirstQuartile(null);
                    break;
                case MIDPOINT:
                    tracking.setMidpoint(null);
                    break;
                case THIRD_QUARTILE:
                    tracking.setThirdQuartile(null);
                    break;
                case COMPLETE:
                    tracking.setComplete(null);
                    break;
                case ALMOST_COMPLETE:
                    tracking.setAlmostComplete(null);
                    break;
                case RESUME:
                    tracking.setResume(null);
                    break;
                case REWIND:
                    tracking.setRewind(null);
                    break;
                case FULLSCREEN:
                    tracking.setFullscreen(null);
                    break;
                case EXIT_FULLSCREEN:
                    tracking.setExitFullscreen(null);
                    break;
                case CLOSE:
                    tracking.setClose(null);
                    break;
                case MUTE:
                    tracking.setMute(null);
                    break;
                case UNMUTE:
                    tracking.setUnmute(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches tracking to a new ad by unregistering any receiver still registered, then creating
     * and registering one bound to `ad`, which starts with a fresh set of pending progress events.
     */
    public void register(Ad ad) {
        if(this.mReceiver != null && this.mReceiver.isRegister()) {
            this.mReceiver.unregister();
        }

        // With a null ad the previous receiver stays referenced but unregistered, so `register()`
        // can register it again later.
        if(ad != null) {
            this.mReceiver = new AdTrackingReceiver(mContext, mPlayerUUID, ad);
            this.mReceiver.register();
        }
    }

    /**
     * Re-registers the existing receiver, for example after `unregister(false)`; it does nothing
     * after `unregister(true)` or before any `register(Ad)`.
     */
    public void register() {
        if(this.mReceiver != null) {
            this.mReceiver.register();
        }
    }

    /**
     * With `clear` false the receiver and its remaining progress events are kept for a later
     * `register()`; with `clear` true the receiver is forgotten.
     */
    public void unregister(boolean clear) {
        if(this.mReceiver != null) {
            this.mReceiver.unregister();
        }

        if(clear) {
            this.mReceiver = null;
        }
    }

    /**
     * Sends CLOSE for an ad media when the player leaves the window. Errors, including a failed
     * cast, are only logged.
     */
    public void onFtvPlayerDetachedFromWindow(Media media) {
        try {
            if (media != null && media.isAd()) {
                // The `isAd()` check is relied on to make this cast valid.
                trackEvent((Ad) media, AdTrackingEvent.CLOSE);
            }
        }catch (Exception e) {
            Log.w(LOG_TAG, "Error when notifying ad close tracking.", e);
        }
    }

    /**
     * Sending is asynchronous: each call creates a new task on `AD_TRACKING_EXECUTOR` and returns
     * at once.
     */
    private void trackEvent(Ad ad, AdTrackingEvent event) {
        SendTrackingTask task = new SendTrackingTask(mContext, mPlayerUUID, mUserAgent, mRenderer, ad, event);
        task.executeOnExecutor(FtvExecutor.AD_TRACKING_EXECUTOR);
    }

    /**
     * One tracking send: the background step performs the HTTP calls, and the UI-thread step logs
     * and broadcasts the result.
     */
    static class SendTrackingTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Only this many leading characters of the ad UUID are printed in log messages.
         */
        private static final int AD_ID_LENGTH = 6;

        private final Context mContext;
        private final String mPlayerUUID;
        private final String mUserAgent;
        private final Renderer mRenderer;

        private final Ad mAd;
        private final AdTrackingEvent mEvent;

        /**
         * Collects the URLs, with the rendering parameter added, that returned a successful
         * response; it is filled in the background and read in `onPostExecute`.
         */
        private final List<String> mTrackedUrls;

        private final OkHttpClient mOkClient;

        /**
         * `mUserAgent` is read when each request runs, after the constructor has assigned it, even
         * though this initializer runs before the constructor body.
         */
        private final Interceptor mUserAgentInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Removing before adding leaves exactly one User-Agent header, replacing any
                // default value.
                return chain.proceed(chain.request().newBuilder()
                        .removeHeader(USER_AGENT_HEADER)
                        .addHeader(USER_AGENT_HEADER, mUserAgent)
                        .build());
            }
        };

        SendTrackingTask(Context context, String uuid, String usr, Renderer renderer, Ad ad, AdTrackingEvent evt) {
            mContext = context;
            mPlayerUUID = uuid;
            mUserAgent = usr;
            mRenderer = renderer;

            mAd = ad;
            mEvent = evt;

            mTrackedUrls = new ArrayList<>();

            // Each task builds its own client with the User-Agent interceptor followed by the
            // shared logging interceptor.
            mOkClient = new OkHttpClient.Builder()
                    .addInterceptor(mUserAgentInterceptor)
                    .addInterceptor(RetrofitUtil.getLoggingInterceptor())
                    .build();
        }

        /**
         * Runs on the ad tracking executor thread, so the blocking HTTP calls stay off the UI
         * thread.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            return sendAdTrackingRequest();
        }

        /**
         * Returns true only when the event's URL list was non-null and was iterated, even if some
         * or all calls failed. Returns false for a null ad, a null list or an unexpected
         * exception.
         */
        boolean sendAdTrackingRequest() {
            try {
                if((mAd != null)) {
                    List<String> trackingUrls = AdTrackingManager.getTrackingUrls(mAd, mEvent);
                    // A null list means the event is missing or was already sent once. An empty
                    // list, returned when the ad has no tracking, still leads to a true result
                    // with no call made.
                    if (trackingUrls != null) {
                        for (String url : trackingUrls) {
                            url = url + "&rendering=" + mRenderer.value;
                            try {
                                Request request = new Request.Builder()
                                        .url(url)
                                        .build();
                                // The call is synchronous; the response is closed right away
                                // because only its status code is used.
                                Response response = mOkClient.newCall(request).execute();
                                response.close();
                                // A non-2xx status is turned into an exception so that it is
                                // logged like a network error, and the loop moves on to the next
                                // URL.
                                if (response.isSuccessful()) {
                                    mTrackedUrls.add(url);
                                }
                                else {
                                    throw new Exception("Http call execute not succesfull");
                                }
                            } catch (Exception e) {
                                Log.w(LOG_TAG, "Error when calling ad tracking url : " + url, e);
                            }
                        }

                        // Once-only URLs are cleared after the loop whatever the outcome of the
                        // calls, so failed URLs are not retried.
                        clearOnceTrackingUrls(mAd, mEvent);
                        return true;
                    } else {
                        // For example, a second START for the same ad finds its list already
                        // nulled and ends here, so the task returns false and no broadcast is
                        // sent.
                        Log.w(LOG_TAG, MessageFormat.format("Ad ({0}) cannot find track event {1} (once:{2}).", mAd.getUUID().toString().substring(0, AD_ID_LENGTH), mEvent, mEvent.once));
                    }
                }
            }catch (Exception e) {
                Log.w(LOG_TAG, "Error when call http ad tracking : ", e);
            }

            return false;
        }

        /**
         * Runs on the UI thread. When the background step returned false nothing is logged or
         * broadcast.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                try {
                    Log.v(LOG_TAG, MessageFormat.format("Ad ({0}) track event {1} succeed.", mAd.getUUID().toString().substring(0, AD_ID_LENGTH), mEvent));
                    // The tracked URLs are sent as a single string such as `[url1, url2]`; it is
                    // `[]` when every call failed.
                    FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendPlayerAdEventTracked(mEvent, Arrays.toString(mTrackedUrls.toArray()));
                }catch (Exception e) {
                    Log.w(LOG_TAG, "Error when trying to send boradcast of ad track event.");
                }
            }
        }
    }

    /**
     * Inner receiver bound to one ad; it calls the outer `trackEvent` and keeps the progress
     * milestones still to be reported for that ad.
     */
    private class AdTrackingReceiver extends FtvPlayerBroadcastReceiver {

        /**
         * Fractions of the duration at which the progress events fire, compared with position
         * divided by duration.
         */
        private static final float PERCENT_FIRST_QUARTILE = 0.25f;
        private static final float PERCENT_MIDPOINT = 0.5f;
        private static final float PERCENT_THIRD_QUARTILE = 0.75f;
        private static final float PERCENT_ALMOST_COMPLETE = 0.9f;

        private final Context mContext;
        private final Ad mAd;
        /**
         * Milestones not yet sent by this receiver; each is removed when it fires, so each fires
         * at most once per receiver.
         */
        private final List<AdTrackingEvent> mProgressTrackingList = new ArrayList<>();

        AdTrackingReceiver(Context context, String uuid, Ad ad) {
            super(context, uuid);

            this.mContext = context;
            this.mAd = ad;

            this.mProgressTrackingList.add(AdTrackingEvent.FIRST_QUARTILE);
            this.mProgressTrackingList.add(AdTrackingEvent.MIDPOINT);
            this.mProgressTrackingList.add(AdTrackingEvent.THIRD_QUARTILE);
            this.mProgressTrackingList.add(AdTrackingEvent.ALMOST_COMPLETE);
        }

        /**
         * Only these actions reach `onReceive`.
         */
        @Override
        public String[] getActionFilter() {
            return new String[]{
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE"
            };
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                // Events are handled only when they concern this player and report an ad as the
                // current media.
                if (this.isPlayerConcerned(intent) && (this.mAd != null) && intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false)) {
                    if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
                        // A stop before the end counts as a pause. Example: a stop at 10 s of 30 s
                        // sends PAUSE, while a stop at 30 s of 30 s sends nothing. Missing extras
                        // give 0 >= 0, which counts as completed.
                        boolean isMediaCompleted  = (intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0)
                                >= intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0));

                        if(!isMediaCompleted){
                            trackEvent(this.mAd, AdTrackingEvent.PAUSE);
                        }
                    } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                        int position = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                        // A start past position 0 is a resume, not the first playback of the ad
                        if(position > 0) {
                            // A restart past 0 s sends RESUME only when the extra says playback
                            // begins immediately; the extra defaults to true when absent.
                            if(intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", true)) {
                                trackEvent(this.mAd, AdTrackingEvent.RESUME);
                            }
                        }else {
                            // A start at position 0 sends three events, each as its own task on
                            // the executor.
                            trackEvent(this.mAd, AdTrackingEvent.CREATIVE_VIEW);
                            trackEvent(this.mAd, AdTrackingEvent.IMPRESSION);
                            trackEvent(this.mAd, AdTrackingEvent.START);
                        }
                    } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
                        // After COMPLETE the receiver unregisters itself, so later position
                        // updates for this ad are ignored; the manager keeps its reference, and
                        // `register()` would register it again.
                        trackEvent(this.mAd, AdTrackingEvent.COMPLETE);
                        unregister();
                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED".equals(action)) {
                        trackEvent(this.mAd, AdTrackingEvent.PAUSE);
                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED".equals(action)) {
                        trackEvent(this.mAd, AdTrackingEvent.RESUME);
                    } else if("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED".equals(action)){
                        // Missing extras default to 0 seconds.
                        int position = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                        int duration = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0);
                        trackEventProgressPlayback(position, duration);
                    } else if(FULLSCREEN_IN_OUT_TRACKING_ENABLE){
                        // Reached for every action not matched above; the helper itself checks for
                        // the display-mode action.
                        trackEventFullscreenInOut(intent, action);
                    }else if (VOLUME_MUTE_UNMUTE_TRACKING_ENABLE){
                        trackVolumeMuteUnmute(intent, action);
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when notifying ad tracking.", e);
            }
        }

        private void trackEventFullscreenInOut(Intent intent, String action) {
            if ("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE".equals(action)) {
                // A missing extra makes the switch throw on null; `onReceive` catches and logs it.
                // Display modes other than Fullscreen and InLine send nothing.
                DisplayMode displayMode = (DisplayMode) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE");
                switch (displayMode) {
                    case Fullscreen:
                        trackEvent(mAd, AdTrackingEvent.FULLSCREEN);
                        break;
                    case InLine:
                        trackEvent(mAd, AdTrackingEvent.EXIT_FULLSCREEN);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Sends MUTE when the volume drops to 0 and UNMUTE when it rises from 0. Missing extras
         * read as -1.
         */
        private void trackVolumeMuteUnmute(Intent intent, String action) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                int volumePrevious = intent.getExtras().getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
                int volumeNew = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);

                // Example: 5 to 0 sends MUTE, 0 to 3 sends UNMUTE, 4 to 2 sends nothing and equal
                // values send nothing.
                if (volumeNew != volumePrevious) {
                    if (volumeNew == 0) {
                        trackEvent(mAd, AdTrackingEvent.MUTE);
                    } else if (volumePrevious == 0) {
                        trackEvent(mAd, AdTrackingEvent.UNMUTE);
                    }
                }
            }
        }

        /**
         * Fires, in order, every pending milestone whose fraction has been reached. A seek from 0
         * s to 38 s of 40 s (0.95) sends all four events in one call.
         */
        private void trackEventProgressPlayback(int position, int duration) {
            // Float division: a 0 duration gives Infinity for a positive position, which fires all
            // pending milestones, and NaN for position 0, which fires none.
            float percent = (float) position / (float) duration;

            // The checks are separate `if`s rather than `else if`, so one update can pass several
            // thresholds. Example: 12 s of 40 s gives 0.3, which sends only FIRST_QUARTILE and
            // removes it.
            if (mProgressTrackingList.contains(AdTrackingEvent.FIRST_QUARTILE) && percent >= PERCENT_FIRST_QUARTILE) {
                trackEvent(this.mAd, AdTrackingEvent.FIRST_QUARTILE);
                mProgressTrackingList.remove(AdTrackingEvent.FIRST_QUARTILE);
            }
            if (mProgressTrackingList.contains(AdTrackingEvent.MIDPOINT) && percent >= PERCENT_MIDPOINT) {
                trackEvent(this.mAd, AdTrackingEvent.MIDPOINT);
                mProgressTrackingList.remove(AdTrackingEvent.MIDPOINT);
            }
            if (mProgressTrackingList.contains(AdTrackingEvent.THIRD_QUARTILE) && percent >= PERCENT_THIRD_QUARTILE) {
                trackEvent(this.mAd, AdTrackingEvent.THIRD_QUARTILE);
                mProgressTrackingList.remove(AdTrackingEvent.THIRD_QUARTILE);
            }
            if (mProgressTrackingList.contains(AdTrackingEvent.ALMOST_COMPLETE) && percent >= PERCENT_ALMOST_COMPLETE) {
                trackEvent(this.mAd, AdTrackingEvent.ALMOST_COMPLETE);
                mProgressTrackingList.remove(AdTrackingEvent.ALMOST_COMPLETE);
            }
        }

        @Override
        public void register() {
            super.register();
        }

        @Override
        public void unregister() {
            super.unregister();
        }
    }

    /**
     * Identifies the playback renderer in tracking calls.
     */
    public enum Renderer {
        PlayerNative("FTVPlayer_Android_4.8.8_Native"),
        ExoPlayer("FTVPlayer_Android_4.8.8_ExoPlayer");

        /**
         * Sent as the `rendering` query parameter on every tracking URL.
         */
        String value;

        Renderer(String str){
            value = str;
        }
    }
}
