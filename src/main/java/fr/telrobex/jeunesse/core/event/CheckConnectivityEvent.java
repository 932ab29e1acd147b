package fr.telrobex.jeunesse.core.event;

/**
 * Event to retrieve networks info
 */
public class CheckConnectivityEvent {

}
