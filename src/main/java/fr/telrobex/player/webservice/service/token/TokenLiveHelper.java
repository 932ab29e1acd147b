/*
 * Swaps a video URL for a tokenized one by calling the token service synchronously and falls back
 * to the original URL on any failure, so playback can still try the untokenized path. The domain
 * list gives callers a read-only set of host patterns.
 */
package fr.telrobex.player.webservice.service.token;

import android.text.TextUtils;

import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.token.Token;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class TokenLiveHelper {

    private static final String LOG_TAG = TokenLiveHelper.class.getSimpleName();

    public static final String KEY_AKAMAI = "akamai";
    private static final String PATTERN_TELROBEX = "broadcaster.example";
    private static final String PATTERN_AKAMAI_HD_NET = "akamaihd.net";
    private static final String PATTERN_AKAMAI_HD_STAGING_NET = "akamaihd-staging.net";
    private static final String PATTERN_AKAMAIZED_NET = "akamaized.net";
    /**
     * The wrapper is read-only, so add or remove calls throw UnsupportedOperationException.
     */
    public static final List<String> URL_DOMAINS_NEED_TOKENIZER = Collections.unmodifiableList(Arrays.asList(
            PATTERN_TELROBEX,
            PATTERN_AKAMAI_HD_NET,
            PATTERN_AKAMAI_HD_STAGING_NET,
            PATTERN_AKAMAIZED_NET));

    /**
     * Tokenized the given videoPath using the token service.
     *
     * @param videoPath video url we want to tokenize.
     * @return tokenized url or the non tokenized url in case of error
     */
    public static String tokenizeVideoPath(TokenLiveUnifiedWebService webservice, String videoPath) {
        // Catching Exception covers IOException, runtime errors and the exception thrown just
        // below, so this method never throws and returns videoPath unchanged on failure.
        try {
            Token token = requestGetTokenSync(webservice, videoPath);
            if (token == null || TextUtils.isEmpty(token.getUrl())) {
                throw new Exception("Response from tokenizer doesn't contains valid url value.");
            }
            return token.getUrl();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when tokenizing videoPath => use non tokenized path.", e);
            return videoPath;
        }
    }

    /**
     * execute() blocks until the response arrives, so this must not run on the Android main
     * thread; body() is null for a non-2xx response, which tokenizeVideoPath treats as a failure.
     */
    static Token requestGetTokenSync(TokenLiveUnifiedWebService webservice, String videoPath) throws IOException {
        Call<Token> call = webservice.getToken(TokenLiveUnifiedWebService.FORMAT_JSON, videoPath);
        Response<Token> response = call.execute();
        return response.body();
    }
}
