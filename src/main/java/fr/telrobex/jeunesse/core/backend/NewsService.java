package fr.telrobex.jeunesse.core.backend;

import fr.telrobex.jeunesse.core.model.News;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service providing all the methods used to manage the news.
 */
public interface NewsService {

    /**
     * The constant API_NEWS.
     */
    String API_NEWS = "/api/{remote}/{platform}/home/news";

    /**
     * Resolves to paths like /api/zouzous/android-tablet/home/news; neither argument may be null.
     */
    @GET(API_NEWS)
    Call<List<News>> getNews(@Path("remote") String remote, @Path("platform") String platform);

}
