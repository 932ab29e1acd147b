package fr.telrobex.player.core.video.player.exo;

import android.os.AsyncTask;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import fr.telrobex.player.executor.FtvExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the source's duration off the main thread, then gives the player, on the main thread, a
 * video and an audio renderer of that duration, or the read error. The ExoPlayer 1 stand-in's
 * renderers decode nothing, so the duration is all the source is read for.
 */
abstract class AsyncRendererBuilder implements DemoPlayer.RendererBuilder {

    /**
     * Only the latest task is kept. buildRenderers does not cancel an earlier task;
     * DemoPlayer.prepare calls cancel before building.
     */
    private AsyncTask<Void, Void, Object> mTask;

    /**
     * Runs on a background thread.
     *
     * @return the duration in µs, or TrackRenderer.UNKNOWN_TIME_US for a live source
     */
    protected abstract long loadDurationUs() throws IOException;

    @Override
    public void buildRenderers(final DemoPlayer player) {
        mTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The duration is boxed to Long. The result is either a Long or the
                    // IOException, and onPostExecute tells them apart.
                    return loadDurationUs();
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof IOException) {
                    player.onRenderersError((IOException) result);
                    return;
                }
                // RENDERER_COUNT is 4. The slots left null here (text and the fourth) become
                // dummies in DemoPlayer.onRenderers.
                TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
                renderers[DemoPlayer.TYPE_VIDEO] = new MediaCodecTrackRenderer((Long) result);
                renderers[DemoPlayer.TYPE_AUDIO] = new MediaCodecTrackRenderer((Long) result);
                // Nothing is loaded, so there is no bandwidth to measure.
                player.onRenderers(renderers, null);
            }
        }.executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR);
    }

    @Override
    public void cancel() {
        if (mTask != null) {
            // After cancel(true), onPostExecute does not run, so a cancelled build never reaches
            // the player.
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Every line ends with '\n' whatever its original ending, and the whole body is held in
     * memory.
     */
    protected static String readText(String url, String userAgent) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        StringBuilder text = new StringBuilder();
        // The reader, and with it the stream, closes even when a read fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
