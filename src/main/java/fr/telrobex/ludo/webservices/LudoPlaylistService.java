package fr.telrobex.ludo.webservices;

import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The offline playlist request of the core's PlaylistService (Retrofit refuses an interface that
 * extends another).
 */
public interface LudoPlaylistService {

    /**
     * The leading slash makes the path resolve from the base URL's host and drop any path the base
     * URL has.
     */
    @GET("/api/{remote}/{platform}/videos-offline")
    Call<List<Video>> getOfflinePlaylist(@Path("remote") String remoteHost, @Path("platform") String platform);
}
