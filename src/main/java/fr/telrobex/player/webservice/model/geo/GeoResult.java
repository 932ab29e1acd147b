/*
 * Wraps one GeoResponse; with no annotation, Gson fills the field from the JSON key "reponse".
 */
package fr.telrobex.player.webservice.model.geo;

public class GeoResult {

    private GeoResponse reponse;

    public GeoResponse getReponse() {
        return reponse;
    }

    public void setReponse(GeoResponse reponse) {
        this.reponse = reponse;
    }
}
