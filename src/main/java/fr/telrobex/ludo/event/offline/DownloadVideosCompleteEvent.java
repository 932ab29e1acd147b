package fr.telrobex.ludo.event.offline;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event model send when download is completed.
 */
public class DownloadVideosCompleteEvent {

    /**
     * The hero whose downloads finished; it may be null.
     */
    private final Hero mHero;

    /**
     * Constructor with hero input data.
     * @param hero input hero object
     */
    public DownloadVideosCompleteEvent(Hero hero) {
        mHero = hero;
    }

    /**
     * Get Hero.
     * @return Hero object
     */
    public Hero getHero() {
        return mHero;
    }
}
