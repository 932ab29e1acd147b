/*
 * Reads the duration of a plain media file or stream from its metadata with
 * MediaMetadataRetriever, on the background thread where AsyncRendererBuilder calls
 * loadDurationUs; that class then builds the renderers from the result or reports the error.
 */
package fr.telrobex.player.core.video.player.exo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.Collections;

/**
 * A plain media file or stream (mp4...): the duration comes from its metadata, unknown if it has
 * none.
 */
public class ExtractorRendererBuilder extends AsyncRendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mContext = context;
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    protected long loadDurationUs() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only http and https sources are opened by URL, which lets the user agent go out as a
            // header; other schemes are resolved through the context.
            if ("http".equals(mUri.getScheme()) || "https".equals(mUri.getScheme())) {
                retriever.setDataSource(mUri.toString(), Collections.singletonMap("User-Agent", mUserAgent));
            } else {
                retriever.setDataSource(mContext, mUri);
            }
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in ms, so "90500" gives 90500000 µs.
            return durationMs == null ? TrackRenderer.UNKNOWN_TIME_US : Long.parseLong(durationMs) * 1000;
        } catch (RuntimeException e) {
            // Unreadable sources and a non-numeric duration become an IOException, which
            // onRenderersError reports.
            throw new ExtractorSampleSource.UnrecognizedInputFormatException("Unreadable media: " + mUri, e);
        } finally {
            retriever.release();
        }
    }
}
