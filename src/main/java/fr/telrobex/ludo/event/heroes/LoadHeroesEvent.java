package fr.telrobex.ludo.event.heroes;

/**
 * Event model send to load heroes.
 */
public class LoadHeroesEvent {

    /**
     * Constructor.
     * */
    public LoadHeroesEvent() {
    }

}
