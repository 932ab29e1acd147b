/*
 * Gets the user's country code by calling the geolocation service synchronously, and falls back to
 * a fixed default whenever the call or the reading of its result fails.
 */
package fr.telrobex.player.webservice.service.geo;

import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.geo.GeoResult;

import retrofit2.Response;

/**
 * Call geo service to get country code
 */

public class GeoWebServiceHelper {

    private static final String LOG_TAG = "GeoWebServiceHelper";

    /**
     * Default country code if service failed to get country code
     */
    private static final String DEFAULT_COUNTRY_CODE = "FR";

    private GeoWebServiceHelper() {
        // Prevent instantiation
    }

    /**
     * Blocks the calling thread until the response arrives. An unsuccessful response has a null
     * body, so the chained getters throw and the default stays; a null code from a successful
     * parse is returned as is.
     */
    public static String getUserCountryCode(GeoWebService geoWebService) {
        String countryCode = DEFAULT_COUNTRY_CODE;

        try {
            Response response = geoWebService.getEdgeScape().execute();
            GeoResult geoResult = (GeoResult) response.body();
            countryCode = geoResult.getReponse().getGeoInfo().getCountryCode();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting geocode from service, use default code instead: " + DEFAULT_COUNTRY_CODE, e);
        }
        Log.v(LOG_TAG, "Country code use is: " + countryCode);
        return countryCode;
    }
}
