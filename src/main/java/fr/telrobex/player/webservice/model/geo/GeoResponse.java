/*
 * Gson model that holds the geo_info object of a geographic lookup response.
 */
package fr.telrobex.player.webservice.model.geo;

import com.google.gson.annotations.SerializedName;

public class GeoResponse {

    @SerializedName("geo_info")
    private GeoInfo geoInfo;

    public GeoInfo getGeoInfo() {
        return geoInfo;
    }

    public void setGeoInfo(GeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }
}
