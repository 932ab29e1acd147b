package fr.telrobex.ludo.event.offline;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event model send to start downloading the videos of a hero.
 */
public class StartOfflineVideosDownload {

    /**
     * A raw Class; nothing checks that it is an activity.
     */
    private final Hero mHero;
    private final Class mNotificationActivity;

    /**
     * Start Offline Videos Download.
     *
     * @param hero     is hero
     * @param activity activity class to start when clicking on notif bar
     */
    public StartOfflineVideosDownload(Hero hero, Class activity) {
        mHero = hero;
        mNotificationActivity = activity;
    }

    public Hero getHero() {
        return mHero;
    }

    public Class getNotificationActivity() {
        return mNotificationActivity;
    }
}
