/*
 * Wraps a DRM-capable DemoDrmPlayer behind the IFtvVideoPlayer interface, forwarding playback
 * commands to it and passing its callbacks on to a copy-on-write list of listeners. A nested
 * DemoPlayerListener receives state, error and size events. On each ready state it reads the
 * subtitle and audio track formats, stores their ids here and broadcasts them, so setSubtitleTrack
 * and setAudioTrack can only match ids after a first ready state. For content whose host passes
 * isPlayingTelroBexLive, a Handler watchdog relaunches playback from position 0 when buffering
 * lasts 5000 ms. An error caused by BehindLiveWindowException triggers the same relaunch.
 * setSurface must be called before prepare, which hands the stored holder to the player.
 */
package fr.telrobex.player.core.video.player.drm;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.Cue;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.core.video.player.exo.DemoPlayer;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wrapper for DemoDrmPlayer that implements IFtvVideoPlayer.
 */
public class FtvDrmExoPlayer implements IFtvVideoPlayer {

    /**
     * Used for string resources and to obtain the broadcaster that announces detected tracks.
     */
    private final Context mContext;
    private final FtvPlayerAttrs mFtvPlayerAttrs;
    /**
     * Copy-on-write, so the callback loops iterate over a snapshot and a listener may add or
     * remove listeners during dispatch without breaking the loop; PlayerCaptionListener holds a
     * weak reference to this same list.
     */
    private final CopyOnWriteArrayList<Listener> listeners;
    private final Uri mContentUri;
    /**
     * The only playback engine; every control method delegates to it.
     */
    private final DemoDrmPlayer mDemoDrmPlayer;

    /**
     * Written by setSurface and read only by prepare, so it is null at prepare time if setSurface
     * was never called.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Watchdog that relaunches playback after long buffering; armed and cancelled from
     * DemoPlayerListener.onStateChanged.
     */
    private final CheckBufferingHandler mCheckBufferingHandler;

    /**
     * Null until the first ready state with subtitles enabled in the configuration; while null,
     * setSubtitleTrack always takes the disable branch.
     */
    private List<String> mSubtitleTrackIds;
    /**
     * Null until the first ready state; while null, setAudioTrack passes index -1 for audio and
     * returns null.
     */
    private List<String> mAudioTrackIds;

    public FtvDrmExoPlayer(final Context context, final FtvPlayerAttrs attrs, final Uri contentUri,
                           final String dashAgentName, final WeakReference<Activity> activity) {
        Log.v(getClass().getSimpleName(), "Constructor - uri: " + contentUri);
        mContext = context;
        mFtvPlayerAttrs = attrs;

        mContentUri = contentUri;

        listeners = new CopyOnWriteArrayList<Listener>();

        // Create the underlying DRM player
        mDemoDrmPlayer = new DemoDrmPlayer(null, mContentUri.toString(),
                dashAgentName, activity);
        // The player listener keeps only a weak reference to this wrapper, and each callback
        // returns early once the wrapper is gone.
        mDemoDrmPlayer.addListener(new DemoPlayerListener(this));
        // The caption listener is given the listener list itself, so cues reach registered
        // listeners without going through this wrapper.
        mDemoDrmPlayer.setCaptionListener(new PlayerCaptionListener(listeners));

        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // the constructor must run on a thread that has one.
        mCheckBufferingHandler = new CheckBufferingHandler(this);

        // Enable default cookie manager
        NetworkUtil.enabledDefaultCookieManager();
    }

    @Override
    public void prepare(long position) {
        // The surface is attached first, then the player seeks to position; both relaunch paths
        // call this with 0 after setPlayWhenReady(true).
        mDemoDrmPlayer.setSurface(mSurfaceHolder);
        mDemoDrmPlayer.seekTo(position);
    }

    @Override
    public void setSurface(final SurfaceHolder surfaceHolder) {
        // Only stored; it takes effect at the next prepare call.
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return mDemoDrmPlayer.getPlayerControl();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mDemoDrmPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void stop() {
        mDemoDrmPlayer.stop();
    }

    @Override
    public void release() {
        if (mDemoDrmPlayer != null) {
            mDemoDrmPlayer.release();
        }
    }

    @Override
    public boolean isPlayingLive() {
        // A duration of zero or less is reported as live, and any positive duration as on-demand.
        return mDemoDrmPlayer.getDuration() <= 0;
    }

    /**
     * Enable the subtitle track with the given identifier, or disable subtitles.
     *
     * @param trackId identifier of the subtitle track selected
     * @return the selected track identifier, or null when subtitles are disabled
     */
    @Override
    public String setSubtitleTrack(final String trackId) {
        // An id matches only if ready-state detection stored it. An empty id, an unknown id, or no
        // detection yet all fall through to the disable branch.
        if (!TextUtils.isEmpty(trackId) && mSubtitleTrackIds != null
                && mSubtitleTrackIds.contains(trackId)) {
            // Find index of current subtitle trackId selected
            int subTitleTrackIndex = mSubtitleTrackIds.indexOf(trackId);

            // Select subtitle track (type 0)
            mDemoDrmPlayer.setSelectedTrack(0, subTitleTrackIndex);

            return trackId;

        } else {
            // Disable subtitle
            mDemoDrmPlayer.setSelectedTrack(0, -1);
            return null;
        }
    }

    /**
     * Change the audio track selected.
     *
     * @param audioTrackId is the audio track name to select
     * @return the selected audio track identifier, or null when none matched
     */
    @Override
    public String setAudioTrack(final String audioTrackId) {
        Log.d(getClass().getSimpleName(), "setAudioTrack(DRM) called");

        // Three outcomes. With ids ["fr","en"], a request for "en" selects index 1 and returns
        // "en". A request for "de" selects index 0 and returns null. With a null or empty list,
        // index -1 is passed and null is returned.
        if (!TextUtils.isEmpty(audioTrackId) && mAudioTrackIds != null
                && mAudioTrackIds.contains(audioTrackId)) {
            // Find index of current audio trackId selected
            int audioTrackIndex = mAudioTrackIds.indexOf(audioTrackId);

            // Select audio track (type 1)
            mDemoDrmPlayer.setSelectedTrack(1, audioTrackIndex);

            return audioTrackId;
        } else if (mAudioTrackIds != null && !mAudioTrackIds.isEmpty()) {
            // An unknown or empty id still leaves audio playing on the first detected track, yet
            // the caller is told nothing matched.
            mDemoDrmPlayer.setSelectedTrack(1, 0);
            return null;
        } else {
            // Disable audio
            mDemoDrmPlayer.setSelectedTrack(1, -1);
            return null;
        }
    }

    /**
     * True only when the content URI host contains "live.telrobex"; only for such streams does
     * onStateChanged arm the buffering watchdog.
     */
    private boolean isPlayingTelroBexLive() {
        // When no contentUri, return false
        if (mContentUri == null) {
            return false;
        }

        // getHost can be null for URIs without an authority, which counts as not live here.
        return mContentUri.getHost() != null && mContentUri.getHost().contains("live.telrobex");
    }

    // Private classes

    private static class DemoPlayerListener implements DemoPlayer.Listener {

        /**
         * Bounds the logging loop in subtitleTrackDetection, which walks type codes 0, 1 and 2.
         */
        private static final int TRACK_TYPE_COUNT = 3;

        private final WeakReference<FtvDrmExoPlayer> mFtvExoPlayerRef;

        DemoPlayerListener(final FtvDrmExoPlayer ftvDrmExoPlayer) {
            mFtvExoPlayerRef = new WeakReference<>(ftvDrmExoPlayer);
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            Log.v(getClass().getSimpleName(), "onStateChanged - playWhenReady: "
                    + playWhenReady+ " - playbackState: " + playbackState);

            // The wrapper is only weakly held, so a collected wrapper ends the callback here
            // without notifying anyone.
            if (getPlayer() == null) {
                Log.d(getClass().getSimpleName(),
                        "DemoPlayerListener.onStateChanged rejected, player is null");
                return;
            }

            // Every state change resets the watchdog, and it is re-armed only on entering buffering.
            // Leaving buffering within 5000 ms therefore cancels the relaunch.
            if (getPlayer().isPlayingTelroBexLive()) {
                getPlayer().mCheckBufferingHandler.cancel();

                // Player try to buffering video
                if (playbackState == IFtvVideoPlayer.STATE_BUFFERING) {
                    getPlayer().mCheckBufferingHandler.onStartBuffering();
                }
            }

            // Player ready
            if (playbackState == IFtvVideoPlayer.STATE_READY) {
                // 	* broadcast: FtvPlayerBroadcaster.sendSubtitlesTracksDetected
                if (FtvPlayerConfiguration.getInstance().isSubtitleEnabled()) {
                    // With subtitles disabled in the configuration, mSubtitleTrackIds is left
                    // untouched rather than cleared.
                    subtitleTrackDetection(getPlayer());
                }

                // * broadcast: FtvPlayerBroadcaster.sendAudioTracksDetected
                audioTrackDetection(getPlayer(),
                        FtvPlayerConfiguration.getInstance().isMultiAudioEnabled());
            }

            // Listeners are notified after detection and watchdog handling, so a listener reacting
            // to the ready state already sees the track lists filled and broadcast.
            for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }

        @Override
        public void onError(Exception e) {
            Log.w(getClass().getSimpleName(), "onError: ", e);

            if (getPlayer() == null) {
                Log.d(getClass().getSimpleName(),
                        "DemoPlayerListener.onError rejected, player is null");
                return;
            }

            // Intercept BehindLiveWindowException to try relaunch video player
            if (e.getCause() instanceof BehindLiveWindowException) {
                try {
                    Log.w(getClass().getSimpleName(),
                            "BehindLiveWindowException intercept, try to relaunch player.");

                    getPlayer().setPlayWhenReady(true);
                    getPlayer().prepare(0);

                    // A relaunch that does not throw swallows the error, and listeners never see
                    // it.
                    return;

                } catch (Exception relaunchE) {
                    Log.w(getClass().getSimpleName(),
                            "Retry play live failed: ", relaunchE);

                    // Listeners receive this new exception, whose cause is the relaunch failure
                    // rather than the original error.
                    e = new Exception("Fail to relaunch video player after BehindLiveWindowException", relaunchE);
                }
            }

            for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) {
                listener.onError(e);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            Log.v(getClass().getSimpleName(),  "onVideoSizeChanged: "
                    + width + "x" + height);

            if (getPlayer() == null) {
                Log.d(getClass().getSimpleName(),
                        "DemoPlayerListener.onVideoSizeChanged rejected, player is null");
                return;
            }

            for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) {
                // unappliedRotationDegrees is dropped; listeners get only the size and the pixel
                // aspect ratio.
                listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        // Private getter

        private FtvDrmExoPlayer getPlayer() {
            // Can return null once the wrapper is collected, and each call reads the reference
            // again.
            return mFtvExoPlayerRef.get();
        }

        // Private methods

        /**
         * After video loaded, detect all subtitle availables
         */
        private void subtitleTrackDetection(final FtvDrmExoPlayer player) {
            Log.v(getClass().getSimpleName(), "SubtitleTrackDetection: ");

            // Look at all media format for debug
            int count;

            // This loop only logs every format of the first three track types and changes no
            // state.
            for (int typeCode = 0; typeCode < TRACK_TYPE_COUNT; typeCode++) {
                count = player.mDemoDrmPlayer.getTrackCount(typeCode);

                Log.d(getClass().getSimpleName(), "MediFormat - TypeCheck :: typeCode = "
                        + typeCode + ", count: " + count);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        MediaFormat format = player.mDemoDrmPlayer.getTrackFormat(typeCode, i);
                        Log.d(getClass().getSimpleName(),
                                "MediFormat - TypeCheck :: format(typeCode:"
                                        + typeCode + ") = " + i + " : "
                                        + format.mimeType + " - " + format.trackId);
                    }
                }
            }

            // The list is replaced on every ready state, so tracks from an earlier load do not
            // linger.
            player.mSubtitleTrackIds = new ArrayList<>();

            for (int i = 0; i < player.mDemoDrmPlayer.getTrackCount(0); i++) {
                final MediaFormat subtitle =
                        player.mDemoDrmPlayer.getTrackFormat(0, i);

                Log.v(getClass().getSimpleName(), "Track format: " + i + " subtitle track: "
                        + subtitle.mimeType + " - " + subtitle.trackId);

                // If subtitle found
                if (!TextUtils.isEmpty(subtitle.trackId) && !"null".equalsIgnoreCase(subtitle.trackId)) {
                    player.mSubtitleTrackIds.add(subtitle.trackId);
                }
            }

            Log.v(getClass().getSimpleName(), "Detect " + player.mSubtitleTrackIds.size()
                    + " subtitle track(s).");

            // Send intent, contains all availables subtitles
            FtvPlayerBroadcaster.getInstance(player.mContext,
                    player.mFtvPlayerAttrs.playerUUID).sendSubtitlesTracksDetected(
                    player.mSubtitleTrackIds.toArray(
                            new String[player.mSubtitleTrackIds.size()]));
        }

        private void audioTrackDetection(final FtvDrmExoPlayer player,
                                         final boolean multiAudioEnabled) {
            Log.v(getClass().getSimpleName(), "AudioTrackDetection (multiAudioEnabled"
                    + ": " + multiAudioEnabled + ") : ");

            // Rebuilt from scratch each time, like the subtitle list.
            player.mAudioTrackIds = new ArrayList<>();

            for (int i = 0; i < player.mDemoDrmPlayer.getTrackCount(1); i++) {
                final MediaFormat audio = player.mDemoDrmPlayer.getTrackFormat(1, i);

                Log.v(getClass().getSimpleName(), i + " audio track: "
                        + audio.mimeType + " - " + audio.trackId);

                // If Audio found
                if (!TextUtils.isEmpty(audio.trackId)) {
                    player.mAudioTrackIds.add(audio.trackId);

                } else {
                    player.mAudioTrackIds.add(
                            player.mContext.getString(R.string.accessibility_default_audio));
                }

                // Skip 2nd+ audio tracks if multiAudio isEnabled is false
                if (i == 0 && !multiAudioEnabled) {
                    break;
                }
            }

            Log.v(getClass().getSimpleName(), "Detect " + player.mAudioTrackIds.size()
                    + " audio track(s).");

            // Send intent, contains all available audio tracks
            FtvPlayerBroadcaster.getInstance(player.mContext,
                    player.mFtvPlayerAttrs.playerUUID).sendAudioTracksDetected(
                    player.mAudioTrackIds.toArray(new String[player.mAudioTrackIds.size()]));
        }
    }

    /**
     * Forwards caption cues to the wrapper's listeners through a weak reference to the list.
     */
    private static class PlayerCaptionListener implements DemoPlayer.CaptionListener {

        private final WeakReference<List<Listener>> mListenersRef;

        PlayerCaptionListener(final List<Listener> listeners) {
            mListenersRef = new WeakReference<>(listeners);
        }

        @Override
        public void onCues(List<Cue> cues) {
            if (mListenersRef.get() == null) {
                return;
            }

            // The reference is read again here, not cached from the null check above.
            for (Listener listener : mListenersRef.get()) {
                listener.onExo1CuesUpdated(cues);
            }
        }
    }

    /**
     * Watchdog for stalled live playback; one pending delayed message means a relaunch is
     * scheduled.
     */
    private static class CheckBufferingHandler extends Handler {

        private static final int HANDLER_MESS_RELAUNCH_PLAYER = 1;
        /**
         * How long a single uninterrupted buffering state may last before the relaunch fires.
         */
        private static final long MAX_TIME_BUFFERING_MS = 5000;

        private final WeakReference<FtvDrmExoPlayer> mFtvExoPlayerRef;

        CheckBufferingHandler(final FtvDrmExoPlayer ftvDrmExoPlayer) {
            mFtvExoPlayerRef = new WeakReference<>(ftvDrmExoPlayer);
        }

        void onStartBuffering() {
            Log.v(getClass().getSimpleName(), "CheckBufferingHandler.onStartBuffering()");

            // Arms a one-shot relaunch after 5000 ms. Any later state change goes through cancel()
            // first, so the relaunch fires only if the player stays buffering for the whole
            // delay.
            sendEmptyMessageDelayed(HANDLER_MESS_RELAUNCH_PLAYER, MAX_TIME_BUFFERING_MS);
        }

        public void cancel() {
            Log.v(getClass().getSimpleName(), "CheckBufferingHandler.cancel()");
            // A null token removes every pending message and callback on this handler, so any
            // scheduled relaunch is dropped.
            removeCallbacksAndMessages(null);
        }

        private FtvDrmExoPlayer getPlayer() {
            return mFtvExoPlayerRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (getPlayer() == null) {
                Log.d(getClass().getSimpleName(),
                        "CheckBufferingHandler.HandleMessage rejected, player is null");
                return;
            }

            // Only the relaunch message is handled; any other what value is ignored.
            switch (msg.what) {
                case HANDLER_MESS_RELAUNCH_PLAYER:
                    try {
                        Log.v(getClass().getSimpleName(),
                                "CheckBufferingHandler.Buffering exceed max time, try to restart video.");

                        // This is the same relaunch as in onError. A failure is only logged here
                        // and never reported to listeners.
                        getPlayer().setPlayWhenReady(true);
                        getPlayer().prepare(0);

                    } catch (Exception e) {
                        Log.w(getClass().getSimpleName(), "Retry play after long buffering failed: ", e);
                    }
                    break;
            }
        }
    }
}
