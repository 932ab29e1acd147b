/*
 * Declares the Retrofit endpoint that returns the user's geolocation as a GeoResult. A Builder
 * picks the base URL from the environment and builds the client with fixed timeouts, and
 * GeoWebServiceHelper calls getEdgeScape on the service it returns.
 */
package fr.telrobex.player.webservice.service.geo;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.geo.GeoResult;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * GeoWebService service call for the user's geolocation
 */

public interface GeoWebService {
    @GET("/ws/edgescape.json")
    Call<GeoResult> getEdgeScape();

    class Builder {

        private static final String SERVICE_URL = "https://geo.example";
        private static final String MOCK_PROD_SERVICE_URL = "http://mocks.example/geo/origin/";
        private static final String MOCK_PREPROD_SERVICE_URL = "http://preprod.mocks.example/geo/origin/";

        /**
         * The connection timeout is 20 * 1000 = 20000, twice the read timeout of 10000.
         */
        private static final int CONNECTION_TIMEOUT = 20 * 1000;
        private static final int SO_TIMEOUT = 10 * 1000;

        public GeoWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            return RetrofitUtil
                    .buildRestAdapter(context, getServiceUrl(environment),CONNECTION_TIMEOUT,SO_TIMEOUT)
                    .create(GeoWebService.class);
        }

        /**
         * PROD and PREPROD both resolve to SERVICE_URL, and only the mock environments get their
         * own URLs. Any other constant gives null, and a null environment throws
         * NullPointerException at the switch.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {

            String url;
            switch (environment) {
                case PROD:
                    url = SERVICE_URL;
                    break;
                case PREPROD:
                    url = SERVICE_URL;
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
