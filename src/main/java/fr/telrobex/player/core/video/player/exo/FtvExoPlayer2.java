/*
 * Wraps a SimpleExoPlayer behind the IFtvVideoPlayer contract. The constructor builds the data
 * source factories, the track selector and a media source chosen by the content type inferred from
 * the URI, then creates the player and attaches the video, event, analytics and text listeners.
 * Player events are fanned out to the registered Listeners, with states mapped to IFtvVideoPlayer
 * constants, while detected subtitle and audio track ids go out through FtvPlayerBroadcaster.
 * Callers construct the object, attach a surface, call prepare(seekTo) and control playback. Calls
 * that check the player do nothing once release has nulled it. Live status is read from the
 * manifest on each timeline change, and a behind-live-window error triggers a re-prepare at
 * position 0.
 */
package fr.telrobex.player.core.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.npaw.youbora.lib6.plugin.Plugin;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class FtvExoPlayer2 implements IFtvVideoPlayer {

	private static final String LOG_TAG = "FtvExoPlayer2";

	/**
	 * One static meter is shared by every instance: it feeds the main data source factory and the
	 * player builder, and getBandwidthMeter exposes it.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	private final Context mContext;
	private FtvPlayerAttrs mFtvPlayerAttrs;
	/**
	 * Copy-on-write lets the callbacks below iterate while a listener is added or removed, without
	 * a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<Listener> listeners;
	@Nullable
	private SimpleExoPlayer mSimpleExoPlayer;
	private DataSource.Factory mMediaDataSourceFactory;
	private DefaultTrackSelector mTrackSelector;
	private MediaSource mVideoSource;
	@Nullable private EventLogger mEventLogger;
	/**
	 * Written only in onTimelineChanged and read by isPlayingLive, so it is false until the first
	 * timeline with a manifest arrives.
	 */
	private boolean mPlayingLive;

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs this object.
	 */
	private Handler mMainHandler = new Handler();


	/**
	 * Forwards each batch of subtitle cues, possibly empty, to every registered listener
	 * unchanged.
	 */
	private TextOutput mTextOutput = new TextOutput() {

		@Override
		public void onCues(List<Cue> cues) {
			for (Listener listener : listeners) {
				listener.onCuesUpdated(cues);
			}
		}
	};

	// Implements MediaController.MediaPlayerControl
	private MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {
		@Override
		public void start() {
			if (mSimpleExoPlayer != null) {
				mSimpleExoPlayer.setPlayWhenReady(true);
			}
		}

		@Override
		public void pause() {
			if (mSimpleExoPlayer != null) {
				mSimpleExoPlayer.setPlayWhenReady(false);
			}
		}

		@Override
		public int getDuration() {
			// Duration is cast to int; an unknown duration from the player is reported as 0.
			long duration = mSimpleExoPlayer != null ? mSimpleExoPlayer.getDuration() : C.TIME_UNSET;
			return duration != C.TIME_UNSET ? (int) duration : 0;
		}

		@Override
		public int getCurrentPosition() {
			// The position in milliseconds is truncated to int, so values above Integer.MAX_VALUE
			// (about 24.8 days) would wrap.
			return mSimpleExoPlayer != null ? (int) mSimpleExoPlayer.getCurrentPosition() : 0;
		}

		@Override
		public void seekTo(int pos) {
			if (mSimpleExoPlayer != null) {
				mSimpleExoPlayer.seekTo(pos);
			}
		}

		@Override
		public boolean isPlaying() {
			// Playing means ready and set to play: while buffering with playWhenReady true this
			// still returns false.
			return mSimpleExoPlayer != null
					&& mSimpleExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY
					&& mSimpleExoPlayer.getPlayWhenReady();
		}

		@Override
		public int getBufferPercentage() {
			return mSimpleExoPlayer != null ? mSimpleExoPlayer.getBufferedPercentage() : 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}
	};


	/**
	 * Only width, height and pixel ratio are forwarded; the unapplied rotation is dropped.
	 */
	private VideoListener videoListener = new VideoListener() {
		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
									   float pixelWidthHeightRatio) {
			for (Listener listener : listeners) {
				listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
			}
		}

		@Override
		public void onRenderedFirstFrame() {
		}

	};



	private Player.EventListener mEventListener = new Player.EventListener() {
		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			// HLS counts as live when the media playlist has no end tag, DASH when the manifest is
			// dynamic. A null manifest, an HLS manifest without a media playlist, or any other
			// manifest type falls through to false.
			if (manifest != null) {
				if(manifest instanceof HlsManifest
						&& ((HlsManifest)manifest).mediaPlaylist != null){
					mPlayingLive = !((HlsManifest)manifest).mediaPlaylist.hasEndTag;
					return;

				}else if(manifest instanceof DashManifest){
					mPlayingLive = ((DashManifest)manifest).dynamic;
					return;
				}
			}
			mPlayingLive = false;
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			// Both lists come from the track selector's current mapped info and are null before
			// any mapping exists.
			ArrayList<String> textTrackIds = getTrackIds(C.TRACK_TYPE_TEXT);
			ArrayList<String> audioTrackIds = getTrackIds(C.TRACK_TYPE_AUDIO);
			// Broadcasts only non-empty lists, through the broadcaster instance tied to this
			// player's UUID.
			if (textTrackIds != null && !textTrackIds.isEmpty()) {
				FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID)
						.sendSubtitlesTracksDetected(textTrackIds.toArray(new String[textTrackIds.size()]));
			}

			if (audioTrackIds != null && !audioTrackIds.isEmpty()) {
				FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID)
						.sendAudioTracksDetected(audioTrackIds.toArray(new String[audioTrackIds.size()]));
			}

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			for (Listener listener : listeners) {
				// The raw ExoPlayer state is translated by getFTVPlayerState before listeners see
				// it.
				listener.onStateChanged(playWhenReady, getFTVPlayerState(playbackState));
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException exception) {
			Exception error = exception;
			// A behind-live-window error is handled by re-preparing. If that succeeds, listeners
			// never hear of the error; if it fails, they receive the wrapping exception instead of
			// the original.
			if (isBehindLiveWindow(exception)) {
				error = retryPlaybackOnBehindLiveWindowException();
				if (error == null) {
					return;
				}
			}

			for (Listener listener : listeners) {
				listener.onError(error);
			}
		}

		@Override public void onPositionDiscontinuity(int reason) {}
		@Override public void onRepeatModeChanged(int repeatMode) {}
		@Override public void onLoadingChanged(boolean isLoading) {}
		@Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
	};

	/**
	 * Only source errors qualify; the whole cause chain of the source exception is walked, so a
	 * BehindLiveWindowException wrapped at any depth is found.
	 */
	private static boolean isBehindLiveWindow(ExoPlaybackException e) {
		if (e.type != ExoPlaybackException.TYPE_SOURCE) {
			return false;
		}
		Throwable cause = e.getSourceException();
		while (cause != null) {
			if (cause instanceof BehindLiveWindowException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	public static DefaultBandwidthMeter getBandwidthMeter() {
		return BANDWIDTH_METER;
	}

	public FtvExoPlayer2(Context context, FtvPlayerAttrs ftvPlayerAttrs, Uri uri) {
		Log.v(LOG_TAG, "Constructor - uri: " + uri);

		mContext = context;
		mFtvPlayerAttrs = ftvPlayerAttrs;

		listeners = new CopyOnWriteArrayList<>();

		// Must precede buildMediaSource, which reads mMediaDataSourceFactory for chunk and segment
		// loading.
		mMediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		// A null override extension makes the type be inferred from the URI itself.
		mVideoSource = buildMediaSource(uri, null);

		// Create an EventLogger : log the info debug
		mEventLogger = new EventLogger(mTrackSelector);


		// The player is built with the same selector that selectTrack and getTrackIds query, so
		// their mapped info reflects this player's tracks.
		mSimpleExoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(mTrackSelector).setBandwidthMeter(BANDWIDTH_METER).build();
		mSimpleExoPlayer.addVideoListener(videoListener);
		mSimpleExoPlayer.addListener(mEventListener);

		mSimpleExoPlayer.addAnalyticsListener(mEventLogger);

		mSimpleExoPlayer.addTextOutput(mTextOutput);

		NetworkUtil.enabledDefaultCookieManager();
	}

	public EventLogger getEventLogger() {
		return mEventLogger;
	}

	@Override
	public void setSurface(SurfaceHolder surfaceHolder) {
		if (mSimpleExoPlayer != null) {
			mSimpleExoPlayer.setVideoSurfaceHolder(surfaceHolder);
		}
	}

	@Override
	public MediaController.MediaPlayerControl getMediaPlayerControl() {
		return mMediaPlayerControl;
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
	public void prepare(long seekTo) {
		if (mSimpleExoPlayer != null) {
			for (Listener listener : listeners) {
				// Reports STATE_PREPARING before prepare so listeners see a preparing state; it is not
				// one of the values produced by getFTVPlayerState.
				listener.onStateChanged(mSimpleExoPlayer.getPlayWhenReady(), IFtvVideoPlayer.STATE_PREPARING);
			}

			// Prepares the media source built in the constructor, then seeks to the given position
			// in milliseconds, e.g. prepare(30000) starts 30 s in.
			mSimpleExoPlayer.prepare(mVideoSource);
			mSimpleExoPlayer.seekTo(seekTo);
		}
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		if (mSimpleExoPlayer != null) {
			mSimpleExoPlayer.setPlayWhenReady(playWhenReady);
		}
	}

	@Override
	public void stop() {
		if (mSimpleExoPlayer != null) {
			mSimpleExoPlayer.stop();
		}
	}

	@Override
	public void release() {
		// Listeners are detached before release so no callback reaches this object afterwards; the
		// fields are then nulled so later guarded calls fall through.
		if (mSimpleExoPlayer != null) {
			mSimpleExoPlayer.removeTextOutput(mTextOutput);
			mSimpleExoPlayer.removeVideoListener(videoListener);
			mSimpleExoPlayer.removeListener(mEventListener);
			mSimpleExoPlayer.removeAnalyticsListener(mEventLogger);
			mSimpleExoPlayer.release();

			mSimpleExoPlayer = null;
			mVideoSource = null;
			mMediaDataSourceFactory = null;
			mTrackSelector = null;
		}
	}

	@Override
	public boolean isPlayingLive() {
		return mPlayingLive;
	}

	@Override
	public String setSubtitleTrack(String subtitleTrackId) {
		return selectTrack(C.TRACK_TYPE_TEXT, subtitleTrackId);
	}

	@Override
	public String setAudioTrack(String audioTrackId) {
		return selectTrack(C.TRACK_TYPE_AUDIO, audioTrackId);
	}

	private String selectTrack(int type, String trackId) {
		// When no renderer of the requested type exists, getRendererIndex yields 0, so the lookup
		// uses the first renderer's groups.
		int rendererIndex = getRendererIndex(type);
		TrackGroupArray trackGroupArray = mTrackSelector.getCurrentMappedTrackInfo() != null
				? mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex)
				: null;

		if (trackGroupArray == null) {
			return null;
		}

		boolean disabled = true;
		String trackIdSelected = null;
		int trackGroupIndex = -1;
		int trackIndex = -1;

		// A null or empty id skips the search: for text this leaves disabled true, which turns
		// subtitles off, and for audio nothing changes; both return null.
		if (!TextUtils.isEmpty(trackId)) {
			for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
				TrackGroup trackGroup = trackGroupArray.get(groupIndex);
				// The break leaves only the inner loop, so a match in a later group overwrites an
				// earlier one: the first matching track in the last matching group wins.
				for (int indexTrack = 0; indexTrack < trackGroup.length; indexTrack++) {
					Format format = trackGroup.getFormat(indexTrack);
					// A track must match both the id and the requested track type, so an audio
					// format sharing a subtitle's id is not picked for text.
					if (format != null && trackId.equals(format.id) && checkFormatMimeType(type, format.sampleMimeType)) {
						trackGroupIndex = groupIndex;
						trackIndex = indexTrack;
						trackIdSelected = format.id;
						break;
					}
				}
			}

			if (trackGroupIndex != -1 && trackIndex != -1) {
				DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackGroupIndex, trackIndex);
				// The override pins renderer rendererIndex to one track of this group array,
				// replacing any earlier override for it.
				mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setSelectionOverride(rendererIndex, trackGroupArray, override));
				disabled = false;
			}
		}

		// Only the text renderer is toggled: enabled when a track was found, disabled otherwise.
		// The audio renderer is never disabled here.
		if (type == C.TRACK_TYPE_TEXT) {
			mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(rendererIndex, disabled));
		}

		return trackIdSelected;
	}

	private ArrayList<String> getTrackIds(int type) {
		int rendererIndex = getRendererIndex(type);
		TrackGroupArray trackGroupArray = mTrackSelector.getCurrentMappedTrackInfo() != null
				? mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex)
				: null;

		if (trackGroupArray == null) {
			return null;
		}

		ArrayList<String> trackIds = new ArrayList<>();

		for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
			TrackGroup trackGroup = trackGroupArray.get(groupIndex);
			for (int indexTrack = 0; indexTrack < trackGroup.length; indexTrack++) {
				Format format = trackGroup.getFormat(indexTrack);
				// Formats whose MIME type maps to another track type are skipped.
				if (checkFormatMimeType(type, format.sampleMimeType)) {
					// Text tracks also need a container MIME type, a language or a nonzero
					// selection flag; a text format with all three unset is left out. Audio tracks
					// need only the type check.
					if (type != C.TRACK_TYPE_TEXT
							|| (format.containerMimeType != null || format.language != null || format.selectionFlags != 0)) {
						trackIds.add(format.id);
					}
				}
			}
		}

		return trackIds;
	}

	private boolean checkFormatMimeType(int type, String mimeType) {
		return type == MimeTypes.getTrackType(mimeType);
	}

	private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
		// The extension gets a leading dot so it is inferred as a file name, e.g. "m3u8" becomes
		// ".m3u8" and yields TYPE_HLS.
		int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
		switch (type) {
			case C.TYPE_SS:
				DefaultSsChunkSource.Factory oneDataSourceFactory = new DefaultSsChunkSource.Factory(mMediaDataSourceFactory);
				// Chunks load through the metered main factory, while the manifest uses a factory
				// built with a null meter.
				return new SsMediaSource.Factory(oneDataSourceFactory, buildDataSourceFactory(null)).createMediaSource(uri);
			case C.TYPE_DASH:
				// A one-element array lets the listener, created first, reach the source assigned
				// below; on a manifest redirect the source is pointed at the new URL.
				final DashMediaSource[] DASH_MEDIA_SOURCES = new DashMediaSource[1];
				FtvRedirectHttpDataSource.RedirectionListener listener = new FtvRedirectHttpDataSource.RedirectionListener() {
					@Override
					public void onRedirect(@NotNull String newUrl) {
						DASH_MEDIA_SOURCES[0].replaceManifestUri(Uri.parse(newUrl));
					}
				};
				DataSource.Factory redirectDataSourceFactory = buildRedirectDataSourceFactory(listener, null);
				// Only manifest loads go through the redirect-aware factory; segments use the main
				// factory.
				DefaultDashChunkSource.Factory oneChunkSourceFactory = new DefaultDashChunkSource.Factory(mMediaDataSourceFactory);
				DASH_MEDIA_SOURCES[0] = new DashMediaSource.Factory(oneChunkSourceFactory, redirectDataSourceFactory).createMediaSource(uri);

				return DASH_MEDIA_SOURCES[0];
			case C.TYPE_HLS:
				return new HlsMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(uri);
			case C.TYPE_OTHER:
				return new ProgressiveMediaSource.Factory(mMediaDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(uri);
			default:
				// Thrown from the constructor, so an unrecognised type aborts creating the player.
				throw new IllegalStateException("Unsupported type: " + type);
		}

	}

	private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
		return new DefaultDataSourceFactory(mContext, defaultBandwidthMeter, buildHttpDataSourceFactory(defaultBandwidthMeter));
	}

	private DataSource.Factory buildRedirectDataSourceFactory(FtvRedirectHttpDataSource.RedirectionListener listener, DefaultBandwidthMeter defaultBandwidthMeter) {
		return new DefaultDataSourceFactory(mContext, defaultBandwidthMeter, buildRedirectHttpDataSourceFactory(listener, defaultBandwidthMeter));
	}

	private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
		// The user agent is derived from the package name, and the final true allows redirects
		// that switch between http and https.
		return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, mContext.getPackageName()), defaultBandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
	}

	private HttpDataSource.Factory buildRedirectHttpDataSourceFactory(FtvRedirectHttpDataSource.RedirectionListener listener, DefaultBandwidthMeter defaultBandwidthMeter) {
		// Same settings as buildHttpDataSourceFactory, except that loads pass through
		// FtvRedirectHttpDataSourceFactory, which reports redirects to the listener.
		return new FtvRedirectHttpDataSourceFactory(listener, Util.getUserAgent(mContext, mContext.getPackageName()), defaultBandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
	}

	private int getRendererIndex(int type) {
		// Returns the first renderer of the type; with none found it returns 0, the same index as
		// the first renderer of any type.
		for (int i = 0; i < mSimpleExoPlayer.getRendererCount(); i++) {
			if (mSimpleExoPlayer.getRendererType(i) == type) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Relaunches playback after a BehindLiveWindowException.
	 *
	 * @return null if playback was relaunched, otherwise the failure.
	 */
	@Nullable
	private Exception retryPlaybackOnBehindLiveWindowException() {
		try {
			Log.w(LOG_TAG, "BehindLiveWindowException intercept, try to relaunch player.");

			// Playback is set to resume before prepare(0), which reports STATE_PREPARING to
			// listeners and re-prepares the same source from 0 ms.
			mSimpleExoPlayer.setPlayWhenReady(true);
			prepare(0);

			FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID)
					.sendRetryLive();

		} catch (Exception e) {
			Log.w(LOG_TAG, "Retry play live failed: ", e);
			// Any failure during relaunch or the broadcast is wrapped, so onPlayerError hands
			// listeners this exception.
			return new Exception("Fail to relaunch video player after BehindLiveWindowException", e);
		}
		return null;
	}

	@Nullable
	public ExoPlayer getExoPlayer() {
		return mSimpleExoPlayer;
	}

	public void setYouboraPlugin(Plugin youboraPlugin) {
		// The plugin is handed to the event logger; after construction the logger is always
		// present.
		if (mEventLogger != null) {
			mEventLogger.setYouboraPlugin(youboraPlugin);
		}
	}

	/**
	 * Maps ExoPlayer states onto IFtvVideoPlayer states; STATE_IDLE and any unlisted value both
	 * become STATE_IDLE.
	 */
	private int getFTVPlayerState(int exoState){
		switch (exoState){
			case ExoPlayer.STATE_BUFFERING:
				return IFtvVideoPlayer.STATE_BUFFERING;
			case ExoPlayer.STATE_READY:
				return IFtvVideoPlayer.STATE_READY;
			case ExoPlayer.STATE_ENDED:
				return IFtvVideoPlayer.STATE_ENDED;
			default:
				return IFtvVideoPlayer.STATE_IDLE;
		}
	}
}
