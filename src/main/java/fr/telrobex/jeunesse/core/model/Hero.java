/*
 * Gson-mapped hero with display data (name, thumbnail, background, color) and a sound path with
 * its checksum; all fields are public strings left null when absent.
 */
package fr.telrobex.jeunesse.core.model;

import com.google.gson.annotations.SerializedName;

public class Hero {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("background")
    public String background;

    @SerializedName("soundPath")
    public String soundPath;

    @SerializedName("soundChecksum")
    public String soundChecksum;

    @SerializedName("color")
    public String color;

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation.
        return "id=" + id + ", name=" + name + ", thumbnail=" + thumbnail + ", color=" + color + ", soundPath=" + soundPath + ", soundChecksum=" + soundChecksum;
    }
}
