package fr.evdevio.mesure.library.android.internal;

import android.content.Context;
import android.net.Uri;

import fr.evdevio.mesure.library.android.internal.log.LogSettings;
import fr.evdevio.mesure.library.android.internal.request.StreamingRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the eStat SDK's library state (the vendor's classes are not available): the
 * application context, the tagger ids and the sending of the requests to the measurement
 * collector, one after another on a background thread, as HTTP GETs.
 */
public final class LibraryInitializer {

    /** The measurement collector. */
    private static final String COLLECTOR_URL = "https://collector.estat.example/";
    private static final int TIMEOUT_MS = 10000;

    private static final AtomicInteger tagIds = new AtomicInteger();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "estat-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile Context context;

    private LibraryInitializer() {
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * @return the application context, null until {@link #initialize(Context)} ran
     */
    public static Context getContext() {
        return context;
    }

    public static int nextTagId() {
        return tagIds.incrementAndGet();
    }

    /**
     * Queues the request for sending; its URL is built now, so later changes to the tagger do not
     * reach it.
     */
    public static void enqueue(StreamingRequest request) {
        Uri.Builder builder = Uri.parse(COLLECTOR_URL).buildUpon();
        for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        final String url = builder.build().toString();
        LogSettings.debug("Enqueue request " + url);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        });
    }

    private static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            LogSettings.debug("Request sent, HTTP " + connection.getResponseCode() + " " + url);
        } catch (IOException e) {
            // A lost request is only logged, like any measurement failure.
            LogSettings.error("Request failed " + url + " : " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
