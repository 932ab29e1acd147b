package fr.telrobex.ludo.event;

/**
 * Event send when the application is ready
 */
public class ApplicationLaunchedEvent {
}
