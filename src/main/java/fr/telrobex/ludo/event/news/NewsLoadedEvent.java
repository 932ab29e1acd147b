package fr.telrobex.ludo.event.news;

import fr.telrobex.jeunesse.core.model.News;

import java.util.List;

/**
 * Event model send when news loaded.
 */
public class NewsLoadedEvent {

    /**
     * Exactly one of the list and the error is set by each constructor; receivers must check for
     * null.
     */
    private List<News> mNews;
    private Exception mError;

    /**
     * Constructor with News input data.
     * @param news input news list.
     */
    public NewsLoadedEvent(List<News> news) {
        mNews = news;
    }

    /**
     * Constructor with Exception input data.
     * @param error Exception object
     */
    public NewsLoadedEvent(Exception error) {
        mError = error;
    }

    /**
     * Get news list.
     * @return news list
     * */
    public List<News> getNews() {
        return mNews;
    }

    /**
     * Get error.
     * @return error state
     * */
    public Exception getError() {
        return mError;
    }
}
