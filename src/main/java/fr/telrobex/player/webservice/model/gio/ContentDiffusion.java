/*
 * Gson model of a content item's airing data: an Integer timestamp that can be null, which
 * Content.getTimestamp turns into 0, and the date_debut text. Content stores it in a Parcel with
 * writeSerializable.
 */
package fr.telrobex.player.webservice.model.gio;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentDiffusion implements Serializable {

    private Integer timestamp;
    @SerializedName("date_debut")
    private String dateDebut;

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }
}
