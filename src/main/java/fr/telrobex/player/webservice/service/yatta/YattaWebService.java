/*
 * Declares one call that loads published content by id and a Builder that always targets the
 * production base URL. Timeouts default to 10000 ms each or can be passed in, and a date pattern
 * is handed to RetrofitUtil with the response model.
 */
package fr.telrobex.player.webservice.service.yatta;

import android.content.Context;
import android.support.annotation.NonNull;

import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.yatta.YattaResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface YattaWebService {

    /**
     * Retrofit percent-encodes id into the path and throws IllegalArgumentException if it is null.
     */
    @GET("/player/publish/contents/{id}")
    Call<YattaResponse> getContentFromId(@Path("id") @NonNull String id);

    class Builder {
        private static final String PROD_SERVICE_URL = "https://api-front.content.broadcaster.example";
        private static final int CONNECTION_TIMEOUT = 10000;// ms
        private static final int SO_TIMEOUT = 10000;// ms
        /**
         * In SimpleDateFormat syntax Z matches a numeric offset such as +0100, and the quoted T is
         * a literal.
         */
        private static final String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

        public YattaWebService getService(Context context) {
            return getService(context, CONNECTION_TIMEOUT, SO_TIMEOUT);
        }

        /**
         * Only the timeouts vary here; base URL, flags and date pattern stay fixed.
         */
        public YattaWebService getService(Context context, int connectionTimeout, int soTimeout) {
            Retrofit retrofit = RetrofitUtil.buildRestAdapter(
                    context,
                    PROD_SERVICE_URL,
                    connectionTimeout,
                    soTimeout,
                    false,
                    true,
                    null,
                    FORMAT_DATE
            );

            return retrofit.create(YattaWebService.class);
        }
    }
}
