package fr.telrobex.ludo.event.news;

/**
 * Event model send to load news.
 */
public class LoadNewsEvent {

    /**
     * Constructor.
     * */
    public LoadNewsEvent() {
    }

}
