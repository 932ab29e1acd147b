/*
 * Declares two ways of asking the token service to generate a DRM token. One sends a
 * GenerateTokenRequest as the request body, and the other sends client and policy as form fields
 * with fixed headers. A Builder always targets one fixed base URL.
 */
package fr.telrobex.player.webservice.service.drm;

import android.content.Context;

import fr.telrobex.player.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DrmWebService {

    /**
     * The body object is serialised by whatever converter the Retrofit instance from RetrofitUtil
     * was built with.
     */
    @POST("/generate")
    Call<TokenResponse> generateToken(
            @Body GenerateTokenRequest Request
    );

    @Headers({
            "API-KEY: YOUR_API_KEY",
            "Content-Type: application/x-www-form-urlencoded"
    })
    @FormUrlEncoded
    @POST("/generate")
    Call<TokenResponse> generateTokenString(
            @Field("client") String client,
            @Field("policy") String policy
    );

    class Builder {

        private static final String PROD_SERVICE_URL = "https://token-api.drm.technology";

        private static final int CONNECTION_TIMEOUT = 10 * 1000;
        private static final int SO_TIMEOUT = 10 * 1000;

        public DrmWebService getService(Context context) {
            return getService(context, CONNECTION_TIMEOUT, SO_TIMEOUT);
        }

        /**
         * Passes null where the ad service passes a user agent type.
         */
        public DrmWebService getService(Context context, int connectoinTimeout, int readTimeout) {
            return RetrofitUtil
                    .buildRestAdapter(context, PROD_SERVICE_URL,connectoinTimeout,readTimeout, false, true, null)
                    .create(DrmWebService.class);
        }
    }

}
