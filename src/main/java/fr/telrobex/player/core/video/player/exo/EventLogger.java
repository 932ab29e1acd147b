package fr.telrobex.player.core.video.player.exo;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.npaw.youbora.lib6.plugin.Plugin;

import java.io.IOException;

/**
 * Logs the player's events (ExoPlayer's EventLogger) and hands the load errors, which the player
 * retries without reporting them, on to the Youbora plugin as non-fatal errors.
 */
public class EventLogger extends com.google.android.exoplayer2.util.EventLogger {

	private Plugin mYouboraPlugin;

	public EventLogger(MappingTrackSelector trackSelector) {
		super(trackSelector);
	}

	public void setYouboraPlugin(Plugin youboraPlugin) {
		mYouboraPlugin = youboraPlugin;
	}

	@Override
	public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
		// The error is logged first, whatever the plugin does.
		super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
		// Without a plugin, load errors are only logged.
		if (mYouboraPlugin != null) {
			// String.valueOf turns a null uri into "null" instead of throwing. The message itself
			// may be null.
			mYouboraPlugin.fireError(error.getMessage(), error.getClass().getSimpleName(), String.valueOf(loadEventInfo.uri));
		}
	}
}
