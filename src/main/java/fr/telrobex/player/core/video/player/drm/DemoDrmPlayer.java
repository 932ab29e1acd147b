/*
 * Plays DRM content by deferring player operations until the underlying ExoPlayer is usable.
 * Play-when-ready, track selection, seeks, renderer preparation and state reports are wrapped as
 * runnables that run at once when player is set and mSdkInit is true; otherwise they are queued in
 * mRunnable, which executeDelayedRunnable posts in order to mainHandler. setSurface resets both
 * conditions, binds the surface and fetches a DRM token for the configured policy on
 * FtvExecutor.PLAYER_CORE_EXECUTOR, handing the result, or null on failure, to configureVuPlayer
 * through the main handler. stop() clears mSdkInit again.
 */
package fr.telrobex.player.core.video.player.drm;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import fr.telrobex.player.core.video.player.exo.DemoPlayer;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.utils.UiUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.drm.DrmWebService;
import fr.telrobex.player.webservice.service.drm.TokenResponse;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoDrmPlayer extends DemoPlayer implements SurfaceHolder.Callback, ExoPlayer.Listener {

    private static final String LOG_CAT = "DemoDrmPlayer";

    //region > Internal
    private static final int VUPLAYER_TIMEOUT = 200000;
    private static final String CLIENT = "france-tv";

    private String mURL;
    /**
     * Latest value passed to setPlayWhenReady; queued runnables read this field when they run, so
     * after several calls every queued one applies the last value, and state reports use it while
     * the player is unavailable.
     */
    private boolean mPlayWhenReadyAsync;
    // Actions queued until the player is available
    private List<Runnable> mRunnable = new ArrayList<>();
    /**
     * Together with a non-null player, decides whether actions run now or are queued.
     */
    private boolean mSdkInit;
    private SurfaceHolder mSurfaceHolder;
    private String mDrmPolicy;
    private CustomSurfaceHolder mCustomSurfaceHolder;
    private final WeakReference<Activity> mActivityWeakRef;
    //endregion

    public DemoDrmPlayer(RendererBuilder rendererBuilder, String url, String drmPolicy, WeakReference<Activity> activity) {
        super();

        this.rendererBuilder = rendererBuilder;
        this.mURL = url;
        this.mDrmPolicy = drmPolicy;
        this.mActivityWeakRef = activity;

        // Handler() binds to the calling thread's Looper, so this must be built on a thread that
        // has one; queued actions and the token result run there.
        mainHandler = new Handler(); // looper for the current thread
        listeners = new CopyOnWriteArrayList<>();
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    }

    // Player implementation

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        Log.d(getClass().getSimpleName(), "setPlayWhenReady :: called");
        this.mPlayWhenReadyAsync = playWhenReady;
        runWhenPlayerAvailable("SetPlayWhenReady", new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(mPlayWhenReadyAsync);
                Log.d(getClass().getSimpleName(), "setPlayWhenReady :: done");
            }
        });
    }

    @Override
    public void setSelectedTrack(final int type, final int index) {
        runWhenPlayerAvailable("SetSelectedTrack", new Runnable() {
            @Override
            public void run() {
                player.setSelectedTrack(type, index);
                // type 0: text track, cleared when disabled
                if (type == 0 && index < 0 && captionListener != null) {
                    captionListener.onCues(Collections.emptyList());
                }
            }
        });
    }

    @Override
    public void setSurface(SurfaceHolder surfaceHolder) {
        // Clearing player and mSdkInit makes every action from here on queue until the player is
        // available again.
        player = null;
        mSdkInit = false;

        this.mSurfaceHolder = surfaceHolder;
        // This object becomes a callback of the new holder.
        this.mSurfaceHolder.addCallback(this);
        this.surface = surfaceHolder.getSurface();
        pushSurface(false);

        requestDrmTokenAsyncAndConfigureVuPlayer();
        Log.d(getClass().getSimpleName(), "setSurface :: done");
    }

    public void requestDrmTokenAsyncAndConfigureVuPlayer() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Any exception beyond the IOException handled in requestDrmToken, for example
                    // from a null response body, ends here as a null token.
                    return requestDrmToken(mDrmPolicy);
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), "Error when requesting DRM token for DRM Policy " + mDrmPolicy, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final String drmToken) {
                // Posting runs configureVuPlayer on mainHandler's thread, even with a null token.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        configureVuPlayer(drmToken);
                    }
                });
            }
        }.executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR);
    }


    private String requestDrmToken(String drmPolicy) {
        Log.d(getClass().getSimpleName(), "Drm policy: " + drmPolicy);

        // Once the activity is gone, no token is requested and null is returned.
        Activity activity = UiUtils.getActivityFromWeakReference(this.mActivityWeakRef);
        if (activity == null) {
            return null;
        }

        DrmWebService drmWebService = new DrmWebService.Builder().
                getService(activity);

        try {

            // execute() performs the request synchronously, which is why this runs inside
            // doInBackground.
            TokenResponse token = drmWebService.generateTokenString(CLIENT, drmPolicy).execute().body();

            Log.d(getClass().getSimpleName(), "Drm response: " + token.token);

            return token.token;

        } catch (IOException e) {
            Log.e(LOG_CAT, "failed to request DRM token", e);
            return null;
        }
    }

    /**
     * Configure the Vu player
     *
     * @param drmToken The DRM token string
     */

    @Deprecated
    private void configureVuPlayer(String drmToken) {
    }

    @Override
    public void seekTo(final long positionMs) {
        runWhenPlayerAvailable("SEEK_TO", new Runnable() {
            @Override
            public void run() {
                player.seekTo(positionMs);
                Log.d(getClass().getSimpleName(), "seekTo :: done, position->"+ positionMs);
            }
        });
    }

    @Override
    public void onRenderers(final TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        Log.d(getClass().getSimpleName(), "onRenderers called");

        // Normalize the results.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }
        // Complete preparation: renderer 2 is video, renderer 1 is audio.
        this.videoRenderer = renderers[2];
        // Counters come from the video renderer when it is a MediaCodecTrackRenderer, otherwise
        // from the audio renderer if it is one, otherwise null; a dummy video renderer paired with
        // a codec audio renderer yields the audio counters.
        this.codecCounters = videoRenderer instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) videoRenderer).codecCounters
                : renderers[1] instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderers[1]).codecCounters : null;
        this.bandwidthMeter = bandwidthMeter;
        pushSurface(false);

        // Preparation is queued like other actions, so rendererBuildingState reaches 3 only once
        // player.prepare has actually run.
        runWhenPlayerAvailable("PREPARE_RENDERS", new Runnable() {
            @Override
            public void run() {
                player.prepare(renderers);
                // renderers built
                rendererBuildingState = 3;
                Log.d(getClass().getSimpleName(), "onRenderers :: done");
            }
        });
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The arguments are ignored; the state is recomputed from this player.
        maybeReportPlayerState();
    }

    // Internal methods
    private void runWhenPlayerAvailable(String label,Runnable runnable) {
        // Runs immediately only when both conditions hold; otherwise the runnable waits in
        // mRunnable in call order.
        if (player != null && mSdkInit) {
            Log.d(getClass().getSimpleName(), "Execute runnable (instant): " + label);
            runnable.run();
        } else {
            mRunnable.add(runnable);
        }
    }

    private void executeDelayedRunnable() {
        // The counter also advances for null entries, so the log shows each entry's place in the
        // list; runnables are posted, not run, so they execute later on mainHandler's thread in
        // list order, and the list is cleared right after posting.
        int i = 1;
        for (Runnable runnable : mRunnable) {
            if (runnable != null) {
                Log.d(getClass().getSimpleName(), "Execute runnable (delayed) " + i + ":" + mRunnable.size());
                mainHandler.post(runnable);
            }
            i++;
        }
        mRunnable.clear();
    }

    @Override
    protected void maybeReportPlayerState() {

        // While the player is unavailable, the stored mPlayWhenReadyAsync stands in for the
        // player's own flag.
        maybeReportPlayerState(
                (player == null || !mSdkInit) ? mPlayWhenReadyAsync : player.getPlayWhenReady(),
                getPlaybackState());
    }

    @Override
    protected void maybeReportPlayerState(final boolean playWhenReady, final int playbackState) {
        // The comparison is deferred as well, so it runs against the last reported values at the
        // time it executes.
        runWhenPlayerAvailable("REPORT_PLAYER_STATE", new Runnable() {
            @Override
            public void run() {
                Log.d(getClass().getSimpleName(), ">> maybeReportPlayerState: playWhenReady=" + playWhenReady + " lastReady=" + lastReportedPlayWhenReady
                        + " playbackState=" + playbackState + " lastState=" + lastReportedPlaybackState);
                // Listeners hear only changes: after reporting (true, 4), a second (true, 4) is
                // rejected, while (false, 4) or (true, 5) is sent and becomes the new
                // last-reported pair.
                if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
                    for (DemoPlayer.Listener listener : listeners) {
                        listener.onStateChanged(playWhenReady, playbackState);
                    }
                    lastReportedPlayWhenReady = playWhenReady;
                    lastReportedPlaybackState = playbackState;
                    Log.d(getClass().getSimpleName(), ">> maybeReportPlayerState: accepted..");
                } else {
                    Log.d(getClass().getSimpleName(), ">> maybeReportPlayerState: rejected..");
                }
            }
        });
    }

    @Override
    public void stop() {
        super.stop();

        // Clearing mSdkInit after super.stop() makes later actions queue again, and a held
        // CustomSurfaceHolder then sends surfaceDestroyed to its remembered callback.
        mSdkInit = false;
        if (mCustomSurfaceHolder != null) {
            mCustomSurfaceHolder.destroy();
        }
    }

    @DebugLog
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @DebugLog
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @DebugLog
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
