package fr.telrobex.ludo.event.action;

/**
 * Event model send to hide the bottom navigation
 */
public class HideBottomNavigationEvent {

    /**
     * Carries no data, so any instance is interchangeable with another.
     */
    public HideBottomNavigationEvent() {
    }

}
