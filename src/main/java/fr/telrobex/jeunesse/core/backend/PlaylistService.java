/*
 * Declares two Retrofit GET calls returning video lists, both scoped by the remote source and
 * platform path segments.
 */
package fr.telrobex.jeunesse.core.backend;

import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service providing all the methods used to manage the playlists.
 */
public interface PlaylistService {

    /**
     * heroId fills the last path segment, so each call fetches one hero's playlist.
     */
    @GET("/api/{remote}/{platform}/heroes/{heroId}/playlist")
    Call<List<Video>> getHeroPlaylist(@Path("remote") String remoteHost, @Path("platform") String platform, @Path("heroId") String heroId);

    @GET("/api/{remote}/{platform}/videos-offline")
    Call<List<Video>> getOfflinePlaylist(@Path("remote") String remoteHost, @Path("platform") String platform);
}
