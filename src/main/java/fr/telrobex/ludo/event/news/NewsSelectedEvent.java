package fr.telrobex.ludo.event.news;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event model send when news is selected.
 */
public class NewsSelectedEvent {

    /**
     * Holds a hero rather than a news item, despite the class name.
     */
    private final Hero mHero;

    /**
     * Constructor with Hero input data.
     * @param hero input hero model
     */
    public NewsSelectedEvent(Hero hero) {
        mHero = hero;
    }

    /**
     * Get hero model.
     * @return hero model
     * */
    public Hero getHero() {
        return mHero;
    }
}
