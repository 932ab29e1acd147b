package fr.telrobex.jeunesse.core.backend;

import fr.telrobex.jeunesse.core.model.Hero;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service providing all the methods used to manage the heroes.
 */
public interface HeroesService {

    /**
     * The constant API_HEROES.
     */
    String API_HEROES = "/api/{remote}/{device}/heroes";

    /**
     * The second segment is named device but receives the datastore platform value, e.g.
     * "android-phone".
     */
    @GET(API_HEROES)
    Call<List<Hero>> getHeroes(@Path("remote") String remoteHost, @Path("device") String device);

}
