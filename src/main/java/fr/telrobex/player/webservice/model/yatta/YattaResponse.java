/*
 * Maps the top-level JSON response, which holds an edito block plus lists of videos and markers,
 * and adds getVideoUrl to pick one address out of the video list.
 */
package fr.telrobex.player.webservice.model.yatta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YattaResponse {

    @SerializedName("edito")
    @Expose
    private Edito edito;
    @SerializedName("videos")
    @Expose
    private List<Video> videos = null;
    @SerializedName("markers")
    @Expose
    private List<Marker> markers = null;
    public Edito getEdito() {
        return edito;
    }

    public void setEdito(Edito edito) {
        this.edito = edito;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    /**
     * Scans videos in list order and stops at the first Video whose getUrl() object is non-null,
     * returning that object's URL string; later videos are never looked at, even when that string
     * is null. Returns null when videos is null or empty, or when no Video has a URL object.
     */
    public String getVideoUrl() {
        String videoUrl = null;
        if (videos != null) {
            for (Video video : videos) {
                VideoUrl videoUrl1 = video.getUrl();
                if (videoUrl1 != null) {
                    videoUrl = videoUrl1.getUrl();
                    // just take the first value
                    break;
                }
            }
        }
        return videoUrl;
    }

}
