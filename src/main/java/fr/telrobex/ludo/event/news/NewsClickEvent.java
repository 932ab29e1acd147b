package fr.telrobex.ludo.event.news;

import fr.telrobex.jeunesse.core.model.News;

/**
 * Event model send when news item is clicked.
 */
public class NewsClickEvent {

    /**
     * The news may be null; no check is made here.
     */
    private final News mNews;

    /**
     * Constructor with News input data.
     * @param news input news model
     * */
    public NewsClickEvent(News news) {
        mNews = news;
    }

    /**
     * Get news model.
     * @return news object
     * */
    public News getNews() {
        return mNews;
    }
}
