package fr.telrobex.player.webservice.model.yatta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "url" object of a video, holding the stream address as its own "url" string.
 */
public class VideoUrl {

    /**
     * This field has the same key name as the enclosing Video field; only the nesting tells the
     * two apart.
     */
    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
