package fr.telrobex.jeunesse.core.data.news;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import fr.telrobex.jeunesse.core.backend.NewsService;
import fr.telrobex.jeunesse.core.data.CoreDatastore;
import fr.telrobex.jeunesse.core.model.News;

import java.util.List;

/**
 * A datastore class responsible of managing the news loading.
 */
@SuppressWarnings("unused")
public class NewsDatastore extends CoreDatastore {

    /**
     * The news service instance.
     */
    private NewsService mNewsService;

    /**
     * Instantiates a new News datastore.
     *
     * @param context the app context
     * @param remote  the remote host to be used to get the news
     */
    public NewsDatastore(Context context, @SourceType String remote) {
        super(context, remote);
    }

    /**
     * Gets all news from a remote host.
     *
     * @return the list of news
     * @throws Exception the exception if any
     */
    public List<News> getNews() throws Exception {
        // Lazily built once through createService, unless setNewsService injected one first.
        mNewsService = mNewsService == null ? createService() : mNewsService;
        // Synchronous call; returns null for an unsuccessful response instead of throwing.
        return mNewsService.getNews(mRemote, mPlatform).execute().body();
    }

    /**
     * Subclasses may override this to supply a different service.
     */
    @NonNull
    protected NewsService createService() {
        return createApiRestAdapter().create(NewsService.class);
    }

    /**
     * Replacing the service after first use takes effect on the next getNews call.
     */
    @VisibleForTesting
    public void setNewsService(@NonNull NewsService newsService) {
        mNewsService = newsService;
    }
}
