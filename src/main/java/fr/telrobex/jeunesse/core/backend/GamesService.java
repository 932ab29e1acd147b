package fr.telrobex.jeunesse.core.backend;

import fr.telrobex.jeunesse.core.model.Game;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service providing all the methods used to manage the games.
 */
public interface GamesService {

    /**
     * The constant API_GAMES.
     */
    String API_GAMES = "/api/{remote}/{platform}/games";

    /**
     * Both path segments are required; the remote takes a SourceType value such as "ludo" and the
     * platform a PlatformType value.
     */
    @GET(API_GAMES)
    Call<List<Game>> getGames(@Path("remote") String remoteHost, @Path("platform") String platform);

}
