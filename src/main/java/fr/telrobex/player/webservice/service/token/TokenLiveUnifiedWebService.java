/*
 * Declares the token request and a Builder that builds it on one fixed base URL with
 * UserAgentUtils.Type.None passed to RetrofitUtil. The format query is filled with FORMAT_JSON by
 * the shown caller.
 */
package fr.telrobex.player.webservice.service.token;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.webservice.model.token.Token;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TokenLiveUnifiedWebService {

    String FORMAT_JSON = "json";

    /**
     * With encoded = true Retrofit inserts videoPath as given, without percent-encoding it, so the
     * caller supplies a value already valid inside a query string.
     */
    @GET("/esi/TA")
    Call<Token> getToken(
            @Query("format") String format,
            @Query(value = "url", encoded = true) String videoPath
    );

    class Builder {

        private static final String SERVICE_TOKEN_URL = "https://token.broadcaster.example/";

        private static final int CONNECTION_TIMEOUT = 30000;// ms
        private static final int SO_TIMEOUT = 20000;// ms

        public TokenLiveUnifiedWebService getService(Context context, FtvPlayerConfiguration.Environment mode) {
            String serviceUrl = getServiceUrl(mode);
            Retrofit retrofit = RetrofitUtil.buildRestAdapter(context, serviceUrl, CONNECTION_TIMEOUT, SO_TIMEOUT, false, false, UserAgentUtils.Type.None);
            return retrofit.create(TokenLiveUnifiedWebService.class);
        }

        /**
         * The environment is ignored: every value, null included, returns the same URL.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {
            return SERVICE_TOKEN_URL;
        }
    }
}
