package fr.telrobex.jeunesse.core.data.news;

import fr.telrobex.jeunesse.core.model.News;

import java.util.List;

/**
 * A central repository taking charge of managing the {@link NewsDatastore} logic
 * and also all inner application logic requiring caching features.
 */
@SuppressWarnings("unused")
public class NewsRepository {

    /**
     * The news datastore instance.
     */
    private NewsDatastore mNewsDatastore;

    /**
     * Instantiates a new news repository.
     *
     * @param newsDatastore the news datastore
     */
    public NewsRepository(NewsDatastore newsDatastore) {
        // Holds the datastore supplied by the caller.
        mNewsDatastore = newsDatastore;
    }

    /**
     * Gets all news.
     *
     * @return the news
     * @throws Exception the exception if any
     */
    public List<News> getNews() throws Exception {
        // No caching here: each call reaches the network through the datastore.
        return mNewsDatastore.getNews();
    }

}
