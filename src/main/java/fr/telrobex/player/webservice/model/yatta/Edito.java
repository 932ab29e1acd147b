package fr.telrobex.player.webservice.model.yatta;

/**
 * Gson model of the response's "edito" object; the player reads none of its values.
 */
public class Edito {
}
