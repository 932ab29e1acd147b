/*
 * Gson-mapped device configuration: an id, an image pattern, the image formats keyed by aspect
 * ratio, and a map of string maps under "data".
 */
package fr.telrobex.jeunesse.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class DeviceConfiguration {

    @SerializedName("id")
    public String id;

    @SerializedName("imagePattern")
    public String imagePattern;

    @SerializedName("imageFormats")
    public ImageFormats imageFormats;

    @SerializedName("data")
    public HashMap<String, HashMap<String, String>> data;
}
