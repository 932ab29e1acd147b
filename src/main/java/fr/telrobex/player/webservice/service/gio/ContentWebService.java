/*
 * Declares two Retrofit calls that fetch work information as a raw ResponseBody, which callers
 * must parse themselves, and a Builder that turns an environment or an explicit base URL into a
 * service instance through RetrofitUtil. The first call fills fixed query names from a diffusion
 * id and catalog; the second takes a full URL plus device and app details.
 */
package fr.telrobex.player.webservice.service.gio;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ContentWebService {

    /**
     * The leading slash makes Retrofit resolve this path from the host of the base URL.
     */
    @GET("/tools/getInfosOeuvre/v2/")
    Call<ResponseBody> getInfosOeuvre(
            @Query("idDiffusion") String videoId,
            @Query("catalogue") String catalog
    );

    @GET
    Call<ResponseBody> getInfosOeuvre(
            @Url String url,
            @Query("connection_type") String connectionType,
            @Query("player_version") String playerVersion,
            @Query("app_version") String appVersion,
            @Query("country_code") String countryCode,
            @Query("os") String os,
            @Query("os_version") String osVersion,
            @Query("device") String device,
            @Query("device_type") String deviceType,
            @Query("package_name_mobile") String packageName
    );

    class Builder {

        private static final String PROD_SERVICE_URL = "https://video.webservices.broadcaster.example";
        private static final String PREPROD_SERVICE_URL = "http://webservices.preprod.broadcaster.example";

        private static final String MOCK_PROD_SERVICE_URL = "http://mocks.player.build.broadcaster.example/gio/";
        private static final String MOCK_PREPROD_SERVICE_URL = "http://preprod.mocks.player.build.broadcaster.example/gio/";

        /**
         * Both timeouts are in milliseconds and are the same whichever getService overload is
         * called.
         */
        private static final int CONNECTION_TIMEOUT = 30000;// ms
        private static final int SO_TIMEOUT = 20000;// ms

        /**
         * An environment with no case in getServiceUrl yields a null base URL, which is handed on
         * unchanged to the second overload.
         */
        public ContentWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            String serviceUrl = getServiceUrl(environment);
            return getService(context, serviceUrl);
        }

        /**
         * Callers can skip the environment lookup and pass any base URL here.
         */
        public ContentWebService getService(Context context, String serviceUrl) {
            Retrofit retrofit = RetrofitUtil.buildRestAdapter(context, serviceUrl, CONNECTION_TIMEOUT, SO_TIMEOUT, false, false, null);
            return retrofit.create(ContentWebService.class);
        }

        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {
            // Switching on a null environment throws NullPointerException before any case is
            // reached.
            switch (environment) {
                case PROD:
                    return PROD_SERVICE_URL;
                case PREPROD:
                    return PREPROD_SERVICE_URL;
                case MOCK_PROD:
                    return MOCK_PROD_SERVICE_URL;
                case MOCK_PREPROD:
                    return MOCK_PREPROD_SERVICE_URL;

                default:
                    return null;
            }
        }
    }
}
