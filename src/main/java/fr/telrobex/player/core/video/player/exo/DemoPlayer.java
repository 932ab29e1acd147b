package fr.telrobex.player.core.video.player.exo;

import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExoPlayer 1 wrapper: a RendererBuilder builds the renderers of the source, then the player is
 * prepared with them. Renderer 0 is video, 1 audio, 2 text. State changes are reported to the
 * listeners once per change of the play flag or playback state.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers for a DemoPlayer, then calls onRenderers or onRenderersError on the
     * main thread.
     */
    public interface RendererBuilder {

        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    public interface Listener {

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {

        void onCues(List<Cue> cues);
    }

    /**
     * Slot 3 has no type here. A builder that leaves it null gets a dummy renderer.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    /**
     * Milliseconds of media buffered before playback starts and again after a stall.
     */
    private static final int MIN_BUFFER_MS = 1000;
    private static final int MIN_REBUFFER_MS = 5000;

    /**
     * The no-argument constructor leaves all of these null, so a subclass must set them before any
     * other method runs.
     */
    protected RendererBuilder rendererBuilder;
    protected ExoPlayer player;
    protected Handler mainHandler;
    protected CopyOnWriteArrayList<Listener> listeners;
    protected CaptionListener captionListener;

    protected int rendererBuildingState;
    protected int lastReportedPlaybackState;
    protected boolean lastReportedPlayWhenReady;

    protected Surface surface;
    protected TrackRenderer videoRenderer;
    protected CodecCounters codecCounters;
    protected BandwidthMeter bandwidthMeter;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        player.addListener(this);
        // Copy-on-write, so a listener can add another listener while it is being notified.
        listeners = new CopyOnWriteArrayList<>();
        // This matches the player's initial state, so the first report fires only on a real
        // change.
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    /**
     * For subclasses that create the player and set the fields themselves.
     */
    protected DemoPlayer() {
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        // Each call makes a new control over the same ExoPlayer.
        return new PlayerControl(player);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setSurface(SurfaceHolder surfaceHolder) {
        surface = surfaceHolder == null ? null : surfaceHolder.getSurface();
        pushSurface(false);
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    /**
     * An index below 0 disables the renderer's tracks; disabling the text clears the cues shown.
     */
    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
        if (type == TYPE_TEXT && index < 0 && captionListener != null) {
            captionListener.onCues(Collections.<Cue>emptyList());
        }
    }

    public void prepare() {
        // The old renderers are stopped, and any build still running is cancelled so that its late
        // result cannot prepare the player.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        rendererBuilder.cancel();
        videoRenderer = null;
        // Set before reporting, so listeners see STATE_PREPARING during the build.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder on the main thread; missing renderers become dummies.
     */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // Fills the caller's array in place, so it must hold RENDERER_COUNT entries.
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        videoRenderer = renderers[TYPE_VIDEO];
        this.bandwidthMeter = bandwidthMeter;
        pushSurface(false);
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the RendererBuilder on the main thread when the source could not be read.
     */
    public void onRenderersError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // Back to IDLE, so the report after onError gives the player's own state instead of
        // PREPARING.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // Cancelled first so that a pending build cannot call onRenderers on a released player.
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    public int getPlaybackState() {
        // While building, this reports PREPARING whatever the ExoPlayer says.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    /**
     * @return the duration in ms, or ExoPlayer.UNKNOWN_TIME for a live stream
     */
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        maybeReportPlayerState();
    }

    protected void maybeReportPlayerState() {
        maybeReportPlayerState(player.getPlayWhenReady(), getPlaybackState());
    }

    protected void maybeReportPlayerState(boolean playWhenReady, int playbackState) {
        // Only changes are reported. The same pair twice in a row is dropped.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Would hand the surface to the video renderer; the ExoPlayer 1 stand-in's renderers draw
     * nothing, so the surface is only kept.
     */
    protected void pushSurface(boolean blockForSurfacePush) {
    }
}
