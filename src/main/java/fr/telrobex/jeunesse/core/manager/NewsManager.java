/*
 * Fetches the news list through one repository built in the constructor over a datastore bound to
 * the given context and base URL; every call reuses it and lets failures propagate.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;

import fr.telrobex.jeunesse.core.data.news.NewsDatastore;
import fr.telrobex.jeunesse.core.data.news.NewsRepository;
import fr.telrobex.jeunesse.core.model.News;

import java.util.List;

public class NewsManager extends BaseManager {

    private final NewsRepository mNewsRepository;

    public NewsManager(Context context, String baseUrl) {
        super(context);

        mNewsRepository = new NewsRepository(new NewsDatastore(context, baseUrl));
    }

    public List<News> retrieveNewsList() throws Exception {
        return mNewsRepository.getNews();
    }
}
