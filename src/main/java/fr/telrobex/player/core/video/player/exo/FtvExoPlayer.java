/*
 * Adapts a DemoPlayer to the IFtvVideoPlayer interface. The constructor picks a renderer builder
 * from the content type and wires an inner state/error listener and a caption listener to the same
 * listener list that callers fill through addListener. setSurface only stores the holder, so it
 * must be called before prepare, which hands the holder to DemoPlayer, seeks, then prepares. When
 * playback reaches the ready state, the inner listener reads the audio and text track ids into two
 * lists and broadcasts them; setAudioTrack and setSubtitleTrack map a chosen id back to a renderer
 * track index. A BehindLiveWindowException triggers a restart from position zero instead of an
 * error callback.
 */
package fr.telrobex.player.core.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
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
import fr.telrobex.player.core.video.playconfig.PlayConfig;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtvExoPlayer implements IFtvVideoPlayer {

	private static final String LOG_TAG = FtvExoPlayer.class.getSimpleName();

	/**
	 * Shared with PlayerCaptionListener and read by DemoPlayerListener; copy-on-write iteration
	 * lets a listener add or remove listeners while callbacks are being dispatched without a
	 * ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<Listener> listeners;

	private final Context        mContext;
	private final FtvPlayerAttrs mFtvPlayerAttrs;
	private final int            mContentType;
	private final Uri            mContentUri;

	private final DemoPlayer mDemoPlayer;

	/**
	 * Both id lists are filled by DemoPlayerListener on the ready state and are null until then,
	 * so track selection before that point falls to the disable or default branches.
	 */
	private List<String> mAudioTrackIds;
	private List<String> mSubtitleTrackIds;

	/**
	 * Only stored here; prepare passes it to DemoPlayer.
	 */
	private SurfaceHolder mSurfaceHolder;

	public FtvExoPlayer(Context context, FtvPlayerAttrs ftvPlayerAttrs, int contentType, Uri contentUri) {
		Log.v(LOG_TAG, "Constructor - type: " + contentType + " - uri: " + contentUri);
		mContext = context;
		mFtvPlayerAttrs = ftvPlayerAttrs;
		mContentType = contentType;
		mContentUri = contentUri;
		listeners = new CopyOnWriteArrayList<>();

		// The fields read by getRendererBuilder must be assigned above this line, and listeners
		// must exist before the caption listener captures it.
		mDemoPlayer = new DemoPlayer(getRendererBuilder());
		mDemoPlayer.addListener(new DemoPlayerListener(this));
		mDemoPlayer.setCaptionListener(new PlayerCaptionListener(listeners));

		NetworkUtil.enabledDefaultCookieManager();
	}

	@Override
	public void setSurface(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;

	}

	@Override
	public MediaController.MediaPlayerControl getMediaPlayerControl() {
		return mDemoPlayer.getPlayerControl();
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
	public void prepare(long playerPosition) {
		// Order matters: surface, then start position, then prepare. The live retry also comes
		// through here with position 0.
		mDemoPlayer.setSurface(mSurfaceHolder);
		mDemoPlayer.seekTo(playerPosition);
		mDemoPlayer.prepare();
	}

	@Override
	public void setPlayWhenReady(boolean enabled) {
		mDemoPlayer.setPlayWhenReady(enabled);
	}

	@Override
	public void stop() {
		mDemoPlayer.stop();
	}

	@Override
	public void release() {
		mDemoPlayer.release();
	}

	@Override
	public boolean isPlayingLive() {
		// A duration of zero or less is treated as live content.
		return mDemoPlayer.getDuration() <= 0L;
	}

	// Renderer index 2 is the text track, -1 disables it
	@Override
	public String setSubtitleTrack(String subtitleTrackId) {
		// The renderer index is looked up by format rather than taken from the list position,
		// because subtitle detection skips tracks with empty or "null" ids. For example, formats
		// ["", "fr", "en"] give the list ["fr", "en"], where "en" is at list index 1 but renderer
		// index 2.
		if (!TextUtils.isEmpty(subtitleTrackId) && mSubtitleTrackIds != null && mSubtitleTrackIds.contains(subtitleTrackId)) {
			mDemoPlayer.setSelectedTrack(DemoPlayer.TYPE_TEXT, getSubtitleRendererIndex(subtitleTrackId));
			return subtitleTrackId;

		} else {
			// An empty or unknown id, or any id before detection, turns subtitles off and reports
			// null.
			mDemoPlayer.setSelectedTrack(DemoPlayer.TYPE_TEXT, -1);
			return null;
		}
	}

	// Renderer index 1 is the audio track, -1 disables it
	@Override
	public String setAudioTrack(String audioTrackId) {
		if (!TextUtils.isEmpty(audioTrackId) && mAudioTrackIds != null && mAudioTrackIds.contains(audioTrackId)) {
			// List positions match renderer positions here because audio detection adds one entry
			// per track, using a placeholder label for tracks without an id. Several id-less
			// tracks share that label, so indexOf picks the first of them.
			mDemoPlayer.setSelectedTrack(DemoPlayer.TYPE_AUDIO, mAudioTrackIds.indexOf(audioTrackId));
			return audioTrackId;

		} else if (mAudioTrackIds != null && !mAudioTrackIds.isEmpty()) {
			// An unknown id while tracks are known falls back to the first track but still returns
			// null, so the caller can tell the request was not honoured.
			mDemoPlayer.setSelectedTrack(DemoPlayer.TYPE_AUDIO, 0);
			return null;

		} else {
			// Before detection, or with no audio tracks, audio is disabled.
			mDemoPlayer.setSelectedTrack(DemoPlayer.TYPE_AUDIO, -1);
			return null;
		}
	}

	//Private
	private int getSubtitleRendererIndex(String subtitleTrackId) {
		for (int i = 0; i < mDemoPlayer.getTrackCount(DemoPlayer.TYPE_TEXT); i++) {
			if (subtitleTrackId.equals(mDemoPlayer.getTrackFormat(DemoPlayer.TYPE_TEXT, i).trackId)) {
				return i;
			}
		}
		// -1 is passed on to setSelectedTrack, the same value setSubtitleTrack uses to disable
		// text.
		return -1;
	}

	private DemoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = UserAgentUtils.getUserAgent(mContext, UserAgentUtils.Type.PLAYER);

		switch (mContentType) {
		case PlayConfig.TYPE_DASH:
			return new DashRendererBuilder(mContext, userAgent, mContentUri.toString(), null);
		case PlayConfig.TYPE_HLS:
			return new HlsRendererBuilder(mContext, userAgent, mContentUri.toString(), mFtvPlayerAttrs.adaptiveStartBitrate, mFtvPlayerAttrs.adaptiveStartBitrateWifi);
		case PlayConfig.TYPE_OTHER:
			return new ExtractorRendererBuilder(mContext, userAgent, mContentUri);
		default:
			// Any other content type, such as TYPE_SS, fails at construction, since the renderer
			// builder is built in the constructor.
			throw new IllegalStateException("Unsupported type: " + mContentUri);
		}
	}

	//private class
	private static class DemoPlayerListener implements DemoPlayer.Listener {

		/**
		 * The reference is weak so that the DemoPlayer holding this listener does not keep the
		 * wrapper alive; once the wrapper is collected, each callback returns early.
		 */
		private final WeakReference<FtvExoPlayer> mFtvExoPlayerRef;

		DemoPlayerListener(FtvExoPlayer referenceFtvExoPlayer) {
			this.mFtvExoPlayerRef = new WeakReference<>(referenceFtvExoPlayer);
		}

		@Override
		public void onStateChanged(boolean playWhenReady, int playbackState) {
			Log.v(LOG_TAG, "onStateChanged - playWhenReady: " + playWhenReady + " - playbackState: " + playbackState);
			if (getPlayer() == null) return;

			// Player ready: tracks are known
			if (playbackState == IFtvVideoPlayer.STATE_READY) {
				// Detection runs before forwarding, so listeners told of READY can already select
				// tracks. When subtitles are disabled in configuration, the subtitle list is not
				// rebuilt.
				if (FtvPlayerConfiguration.getInstance().isSubtitleEnabled()) subtitleTrackDetection(getPlayer());
				audioTrackDetection(getPlayer(), FtvPlayerConfiguration.getInstance().isMultiAudioEnabled());
			}

			for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) listener.onStateChanged(playWhenReady, playbackState);
		}

		@Override
		public void onError(Exception exception) {
			Log.w(LOG_TAG, "onError: ", exception);
			if (getPlayer() == null) return;

			// Only a BehindLiveWindowException found as the direct cause is handled; a null return
			// from the retry means the restart went through and no error is forwarded.
			if (exception.getCause() instanceof BehindLiveWindowException) {
				exception = retryPlaybackOnBehindLiveWindowException();
				if (exception == null) return;
			}

			for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) listener.onError(exception);
		}

		@Nullable
		Exception retryPlaybackOnBehindLiveWindowException() {
			try {
				// Tentative de relance de la video sur erreur BehindLiveWindowException
				Log.w(LOG_TAG, "BehindLiveWindowException intercept, try to relaunch player.");
				// Play-when-ready is set first, then the player restarts from position 0 with the
				// stored surface, so playback resumes as soon as it is ready.
				getPlayer().setPlayWhenReady(true);
				getPlayer().prepare(0L);

				// Si relance réussie, on notifie par broadcasting
				FtvPlayerBroadcaster.getInstance(getPlayer().mContext, getPlayer().mFtvPlayerAttrs.playerUUID).sendRetryLive();
				return null;

			} catch (Exception ex) {
				Log.w(LOG_TAG, "Retry play live failed: ", ex);
				// The restart failure is wrapped, and onError forwards it to listeners in place of
				// the BehindLiveWindowException.
				return new Exception("Fail to relaunch video player after BehindLiveWindowException", ex);
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			Log.v(LOG_TAG, "onVideoSizeChanged: " + width + "x" + height);
			if (getPlayer() == null) return;
			for (IFtvVideoPlayer.Listener listener : getPlayer().listeners) listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
		}

		//private
		private FtvExoPlayer getPlayer() {
			return mFtvExoPlayerRef.get();
		}

		private void subtitleTrackDetection(FtvExoPlayer player) {
			Log.v(LOG_TAG, "SubtitleTrackDetection: ");
			player.mSubtitleTrackIds = new ArrayList<>();

			for (int i = 0; i < player.mDemoPlayer.getTrackCount(DemoPlayer.TYPE_TEXT); i++) {
				MediaFormat format = player.mDemoPlayer.getTrackFormat(DemoPlayer.TYPE_TEXT, i);

				Log.v(LOG_TAG, i + " subtitle track: " + format.mimeType + " - " + format.trackId);
				// Tracks whose id is empty or the literal text "null" are left out, which is why
				// list positions can differ from renderer indexes.
				if (!TextUtils.isEmpty(format.trackId) && !"null".equalsIgnoreCase(format.trackId)) {
					player.mSubtitleTrackIds.add(format.trackId);
				}
			}

			Log.v(LOG_TAG, "Detect " + player.mSubtitleTrackIds.size() + " subtitle track(s).");
			FtvPlayerBroadcaster.getInstance(player.mContext, player.mFtvPlayerAttrs.playerUUID).sendSubtitlesTracksDetected(player.mSubtitleTrackIds.toArray(new String[player.mSubtitleTrackIds.size()]));
		}

		private void audioTrackDetection(FtvExoPlayer player, boolean multiAudioEnabled) {
			Log.v(LOG_TAG, "AudioTrackDetection (multiAudioEnabled: " + multiAudioEnabled + ") : ");
			player.mAudioTrackIds = new ArrayList<>();
			for (int i = 0; i < player.mDemoPlayer.getTrackCount(DemoPlayer.TYPE_AUDIO); i++) {
				MediaFormat format = player.mDemoPlayer.getTrackFormat(DemoPlayer.TYPE_AUDIO, i);
				Log.v(LOG_TAG, i + " audio track: " + format.mimeType + " - " + format.trackId);
				if (!TextUtils.isEmpty(format.trackId)) {
					player.mAudioTrackIds.add(format.trackId);
				} else {
					// Id-less tracks still get an entry so positions stay aligned with renderer
					// indexes.
					player.mAudioTrackIds.add(player.mContext.getString(R.string.accessibility_default_audio));
				}
				// With multi-audio disabled only the first track is kept: three audio tracks give
				// a one-entry list.
				if (i == 0 && !multiAudioEnabled) {
					break;
				}
			}

			Log.v(LOG_TAG, "Detect " + player.mAudioTrackIds.size() + " audio track(s).");
			// The broadcast is keyed by this player's UUID and carries the same ids that
			// setAudioTrack accepts.
			FtvPlayerBroadcaster.getInstance(player.mContext, player.mFtvPlayerAttrs.playerUUID).sendAudioTracksDetected(player.mAudioTrackIds.toArray(new String[player.mAudioTrackIds.size()]));
		}
	}

	private static class PlayerCaptionListener implements DemoPlayer.CaptionListener {

		private final WeakReference<List<IFtvVideoPlayer.Listener>> mListenersRef;

		PlayerCaptionListener(List<IFtvVideoPlayer.Listener> listeners) {
			// The list is held weakly and belongs to the wrapper, so cues stop being forwarded
			// once the wrapper is collected.
			mListenersRef = new WeakReference<>(listeners);
		}

		@Override
		public void onCues(List<Cue> cues) {
			if (mListenersRef.get() == null) return;
			for (IFtvVideoPlayer.Listener listener : mListenersRef.get()) listener.onExo1CuesUpdated(cues);
		}
	}
}
