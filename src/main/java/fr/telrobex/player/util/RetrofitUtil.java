package fr.telrobex.player.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class to build Retrofit instance.
 */
public abstract class RetrofitUtil {
    private static final String LOG_TAG = RetrofitUtil.class.getSimpleName();

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes of HTTP cache.
     */
    private static final int CACHE_SIZE_DEFAULT = 5 * 1024 * 1024;

    /**
     * Initialize REST adapter with specific timeout parameters.
     *
     * @param _baseUrl        The base url to access the web service.
     * @param _connectTimeout Time out for connection in milliseconds.
     * @param _readTimeout    Time out for reading data in milliseconds.
     */
    public static Retrofit buildRestAdapter(Context _context, String _baseUrl,
                                            int _connectTimeout, int _readTimeout) {
        // This short form always uses the cache and sends no custom user agent.
        return buildRestAdapter(_context, _baseUrl, _connectTimeout, _readTimeout,
                true, false, null);
    }

    /**
     * Initialize REST adapter with specific timeout parameters. If useCache is
     * false, we never keep cache data.
     *
     * @param _baseUrl        The base url to access the web service.
     * @param _connectTimeout Time out for connection in milliseconds.
     * @param _readTimeout    Time out for reading data in milliseconds.
     */
    public static Retrofit buildRestAdapter(Context _context, String _baseUrl,
                                            int _connectTimeout, int _readTimeout, boolean _useCache, boolean _addUserAgent, UserAgentUtils.Type _ua) {
        return buildRestAdapter(_context, _baseUrl, _connectTimeout, _readTimeout,
                _useCache, _addUserAgent, _ua, null);
    }

    /**
     * Initialize REST adapter with specific timeout parameters. If useCache is
     * false, we never keep cache data.
     *
     * @param _baseUrl        The base url to access the web service.
     * @param _connectTimeout Time out for connection in milliseconds.
     * @param _readTimeout    Time out for reading data in milliseconds.
     */
    public static Retrofit buildRestAdapter(Context _context, String _baseUrl,
                                            int _connectTimeout, int _readTimeout, boolean _useCache, boolean _addUserAgent, UserAgentUtils.Type _ua, String _gsonDateFormat) {
        // _addUserAgent is passed on but never read; a user-agent header is added only when _ua is
        // not null.
        OkHttpClient client = getTimeoutedClient(_context, _connectTimeout,
                _readTimeout, _useCache, _addUserAgent, getLoggingInterceptor(), getUserAgentInterceptor(_context, _ua));
        Gson gson = null;
        // Without a date format the default Gson converter is used.
        if (!android.text.TextUtils.isEmpty(_gsonDateFormat)){
            gson = new GsonBuilder().setDateFormat(_gsonDateFormat).create();
        }
        return new Retrofit.Builder().baseUrl(_baseUrl).client(client)
                .addConverterFactory((gson == null) ? GsonConverterFactory.create() : GsonConverterFactory.create(gson)).build();
    }

    /**
     * Get the {@link HttpLoggingInterceptor} with a certain level depending on {@link FtvPlayerConfiguration#isLogWebAccessEnabled()}.
     */
    public static HttpLoggingInterceptor getLoggingInterceptor(){
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, so it should only be on when web access
        // logging is enabled.
        logInterceptor.setLevel(FtvPlayerConfiguration.getInstance().isLogWebAccessEnabled() ?
                HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return logInterceptor;
    }

    /**
     * Create an {@link OkHttpClient} following specific timeout parameters, a cache and an interceptor.
     */
    private static OkHttpClient getTimeoutedClient(Context _context,
                                                   int _connectTimeout, int _readTimeout, boolean _useCache, boolean _addUserAgent, HttpLoggingInterceptor loggingInterceptor, Interceptor uaInterceptor) {
        Cache cache = null;
        // If creating the cache fails, the client is still built, just with no cache (a null
        // cache).
        if (_useCache) {
            try {
                File cacheDirectory = new File(_context.getCacheDir().getAbsolutePath(), "PlayerHttpCache");
                cache = new Cache(cacheDirectory, CACHE_SIZE_DEFAULT);
            } catch (Exception _e) {
                Log.w(LOG_TAG, "Error when configuring cache for okhttp : ", _e);
            }
        }

        // Timeouts are in milliseconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().cache(cache)
                .connectTimeout(_connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(_readTimeout, TimeUnit.MILLISECONDS);

        if (loggingInterceptor != null){
            clientBuilder = clientBuilder.addInterceptor(loggingInterceptor);
        }

        // The user-agent interceptor is added after logging, so the logged request does not show
        // the replaced header.
        if (uaInterceptor != null) {
            clientBuilder = clientBuilder.addInterceptor(uaInterceptor);
        }


        return clientBuilder.build();
    }

    /**
     * Add a logging interceptor in the {@link OkHttpClient}.
     */
    private static void setLogging(OkHttpClient okHttpClient) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(FtvPlayerConfiguration.getInstance().isLogWebAccessEnabled() ?
                HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        okHttpClient.interceptors().add(logInterceptor);
    }

    /**
     * Create an {@link OkHttpClient} following specific
     * timeout parameters and a cache.
     */
    private static OkHttpClient getTimeoutedClient(Context _context,
                                                   int _connectTimeout, int _readTimeout, boolean _useCache, boolean _addUserAgent) {
        // This overload adds no interceptors.
        Cache cache = null;
        if (_useCache) {
            try {
                File cacheDirectory = new File(
                        _context.getCacheDir().getAbsolutePath(),
                        "PlayerHttpCache");
                cache = new Cache(cacheDirectory, CACHE_SIZE_DEFAULT);
            } catch (Exception _e) {
                Log.w(LOG_TAG, "Error when configuring cache for okhttp : ", _e);
            }
        }

        return new OkHttpClient.Builder().cache(cache)
                .connectTimeout(_connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(_readTimeout, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Get a user agent interceptor with the right USER-AGENT.
     */
    private static Interceptor getUserAgentInterceptor(final Context context, final UserAgentUtils.Type userAgentType) {
        Interceptor uaInterceptor = null;
        if (userAgentType != null){
            uaInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The user agent is built again for every request; an empty result leaves the
                    // request's own header in place.
                    String ua = UserAgentUtils.getUserAgent(context, userAgentType);
                    Request request = chain.request();
                    if (!android.text.TextUtils.isEmpty(ua)) {
                        request = request.newBuilder().header("User-Agent", ua).build();
                    }
                    return chain.proceed(request);
                }
            };
        }

        return uaInterceptor;
    }


}
