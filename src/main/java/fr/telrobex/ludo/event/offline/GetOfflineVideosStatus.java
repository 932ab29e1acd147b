package fr.telrobex.ludo.event.offline;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event send when we want to know the download status.
 */
public class GetOfflineVideosStatus {

    /**
     * The hero whose download status is requested; it is stored without a check.
     */
    private final Hero mHero;

    /**
     * Constructor
     *
     * @param hero is hero
     */
    public GetOfflineVideosStatus(Hero hero) {
        mHero = hero;
    }

    public Hero getHero() {
        return mHero;
    }
}
