/*
 * Builds Retrofit adapters that parse JSON with Gson over an OkHttp client. createRestAdapter asks
 * createClientWithCache for a client with no extra interceptor, and that method delegates to
 * createClient. The resulting client has a 60 second read timeout, a logging interceptor set to
 * level NONE, and a disk cache in the context's cache directory. Each call builds a new client and
 * a new adapter.
 */
package fr.telrobex.jeunesse.core.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Utility class to manage Retrofit issues
 */
public final class RetrofitUtils {

    //region CONSTANTS

    /**
     * Logging tag
     */
    private static final String LOG_TAG = RetrofitUtils.class.getSimpleName();

    /**
     * Default cache size
     */
    private static final int CACHE_SIZE_DEFAULT = 20 * 1024 * 1024;

    /**
     * Default read timeout
     */
    private static final long TIMEOUT = 60;

    /**
     * Default log level
     */
    private static final HttpLoggingInterceptor.Level LOG_LEVEL = HttpLoggingInterceptor.Level.NONE;

    //endregion CONSTANTS

    //region CONSTRUCTOR

    private RetrofitUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    public static Retrofit createRestAdapter(final Context context, final String serviceUrl) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in a slash, so serviceUrl must end
        // with "/".
        builder.baseUrl(serviceUrl);
        builder.client(createClientWithCache(context, null));
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    //endregion PUBLIC API

    //region INTERNAL METHODS

    private static OkHttpClient createClientWithCache(final Context context, final Interceptor interceptor) {
        return createClient(context, true, interceptor);
    }

    private static OkHttpClient createClient(final Context context, final boolean withCache, final Interceptor interceptor) {
        final OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Added before the optional interceptor, so it sees each request first; at level NONE it
        // logs nothing.
        b.addInterceptor(getLoggingInterceptor());

        // createRestAdapter passes null here, so its clients carry only the logging interceptor.
        if (interceptor != null) {
            b.addInterceptor(interceptor);
        }

        if (withCache) {
            final File cacheDir = context.getCacheDir();
            // CACHE_SIZE_DEFAULT is 20 * 1024 * 1024 = 20,971,520 bytes, the cap on what this
            // cache keeps on disk.
            b.cache(new Cache(cacheDir, CACHE_SIZE_DEFAULT));
        }

        return b.build();
    }

    private static HttpLoggingInterceptor getLoggingInterceptor() {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(LOG_LEVEL);
        return interceptor;
    }

    //endregion INTERNAL METHODS
}
