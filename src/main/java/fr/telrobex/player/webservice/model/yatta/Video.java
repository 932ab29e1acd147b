package fr.telrobex.player.webservice.model.yatta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the response's "videos" list; its url is an object, null when the key is absent.
 */
public class Video {

    @SerializedName("url")
    @Expose
    private VideoUrl url;

    /**
     * Reaching the address takes getUrl().getUrl(), and either step may return null.
     */
    public VideoUrl getUrl() {
        return url;
    }

    public void setUrl(VideoUrl url) {
        this.url = url;
    }

}
