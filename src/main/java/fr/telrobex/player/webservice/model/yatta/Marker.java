package fr.telrobex.player.webservice.model.yatta;

/**
 * Gson model of one entry of the response's "markers" list; the player reads none of its values.
 */
public class Marker {
}
