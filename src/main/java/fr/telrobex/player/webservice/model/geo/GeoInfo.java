package fr.telrobex.player.webservice.model.geo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model; without a "country_code" key the code stays null, so callers must check it before
 * comparing.
 */
public class GeoInfo {

    /**
     * Gson fills this from the "country_code" key, e.g. "FR".
     */
    @SerializedName("country_code")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
