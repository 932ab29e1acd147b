/*
 * Declares a Retrofit download whose full URL the caller supplies, with the body streamed rather
 * than buffered.
 */
package fr.telrobex.jeunesse.core.backend;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileService {

    @GET
    @Streaming
    Call<ResponseBody> getBinaryFile(@Url String fileUrl);
}
