/*
 * Declares the Retrofit endpoint that fetches the preroll ad plan, plus a Builder that turns an
 * environment into a base URL and a configured Retrofit client. Callers create the service through
 * Builder.getService and then call getAdPlan. Its four arguments go out as the sitepage,
 * duration_vast, kuid and ksg query parameters, and Retrofit leaves out any that are passed as
 * null.
 */
package fr.telrobex.player.webservice.service.ad;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.webservice.model.ad.AdPlan;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * AdWebService service call for adplan
 * <p>
 */

public interface AdWebService {

    /**
     * Fetches the ad plan for the given site page
     */
    @GET("/preroll.json")
    Call<AdPlan> getAdPlan(@Query("sitepage") String sitepage
            , @Query("duration_vast") Integer durationVast
            , @Query("kuid") String kuid
            , @Query("ksg") String ksg);

    class Builder {

        private static final String PROD_SERVICE_URL = "https://ads.example";
        private static final String RECETTE_SERVICE_URL = "http://ads-rc.example";
        private static final String MOCK_PROD_SERVICE_URL = "http://mocks.example/ads/";
        private static final String MOCK_PREPROD_SERVICE_URL = "http://preprod.mocks.example/ads/";

        /**
         * Both default timeouts are 10 * 1000 = 10000, and the two-argument getService hands them
         * to RetrofitUtil unchanged.
         */
        private static final int CONNECTION_TIMEOUT = 10 * 1000;
        private static final int SO_TIMEOUT = 10 * 1000;

        public AdWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            return getService(context, environment, CONNECTION_TIMEOUT, SO_TIMEOUT);
        }

        /**
         * The ad-specific user agent is chosen from the configuration singleton when the service
         * is built, not per request, so changing that setting only affects services built
         * afterwards.
         */
        public AdWebService getService(Context context, FtvPlayerConfiguration.Environment environment, int connectoinTimeout, int readTimeout) {
            UserAgentUtils.Type userAgentType =
                    FtvPlayerConfiguration.getInstance().isAdWebCallSpecificUserAgentEnabled() ?
                            UserAgentUtils.Type.Ad : UserAgentUtils.Type.None;
            return RetrofitUtil
                    .buildRestAdapter(context, getServiceUrl(environment),connectoinTimeout,readTimeout, false, true, userAgentType)
                    .create(AdWebService.class);
        }

        /**
         * Maps each of the four known environments to its base URL and yields null for any other
         * constant; a null environment makes the switch throw NullPointerException.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {

            String url;
            switch (environment) {
                case PROD:
                    url = PROD_SERVICE_URL;
                    break;
                case PREPROD:
                    url = RECETTE_SERVICE_URL;
                    break;
                case MOCK_PROD:
                    url = MOCK_PROD_SERVICE_URL;
                    break;
                case MOCK_PREPROD:
                    url = MOCK_PREPROD_SERVICE_URL;
                    break;
                default:
                    url = null;
            }
            return url;
        }
    }

}
