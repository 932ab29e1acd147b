package fr.telrobex.ludo.event.action;

/**
 * Event model send to show the bottom navigation
 */
public class ShowBottomNavigationEvent {

    /**
     * Carries no data, so any instance is interchangeable with another.
     */
    public ShowBottomNavigationEvent() {
    }

}
