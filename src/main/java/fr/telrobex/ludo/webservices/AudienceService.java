package fr.telrobex.ludo.webservices;

import android.content.Context;

import fr.telrobex.ludo.R;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls the audience measurement URL of the app; only the call matters, the answer is dropped.
 */
public class AudienceService {

    /**
     * Blocks until the server answers, so it must run off the main thread. Network failures come
     * out as IOException.
     */
    public void callAudienceURL(Context context) throws IOException {
        Request request = new Request.Builder().url(context.getString(R.string.audience_url)).build();
        Response response = new OkHttpClient().newCall(request).execute();
        // Closing frees the connection even though the body is never read.
        response.close();
    }
}
