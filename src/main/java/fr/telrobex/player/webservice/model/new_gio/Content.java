/*
 * Wraps the "meta", "video" and "markers" parts of a Gson-parsed response and answers the
 * InfoOeuvre getters by delegating to them. Each getter checks that the part it needs is present
 * and falls back to null or 0 when it is absent. getVideos turns this model into a one-element
 * list of the gio Video type and caches it in videos. Getters that have no source in this model
 * return fixed null or 0 values. The Parcel constructor and writeToParcel share one field order:
 * video, meta, markers, then the cached list.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.ArrayList;
import java.util.List;

public class Content implements InfoOeuvre
{
    @Expose
    @SerializedName("meta")
    private Meta mMeta;

    @Expose
    @SerializedName("video")
    private Video mVideo;

    @Expose
    @SerializedName("markers")
    public Markers mMarkers;

    /**
     * Cached result of getVideos. It stays null until the first call, or it comes back from a
     * parcel when it was already built before parcelling.
     */
    private List<fr.telrobex.player.webservice.model.gio.Video> videos;

    public Content(){}


    /**
     * Reads video, meta, markers and the list in exactly the order writeToParcel writes them.
     * Changing the order on one side only would feed bytes to the wrong type.
     */
    protected Content(Parcel in)
    {
        mVideo = in.readParcelable(Video.class.getClassLoader());
        mMeta = in.readParcelable(Meta.class.getClassLoader());
        mMarkers = in.readParcelable(Markers.class.getClassLoader());
        videos = in.createTypedArrayList(fr.telrobex.player.webservice.model.gio.Video.CREATOR);
    }

    public Video getVideo() {
        return mVideo;
    }

    public void setVideo(Video mVideo) {
        this.mVideo = mVideo;
    }

    public Meta getMeta() {
        return mMeta;
    }

    public void setMeta(Meta mMeta) {
        this.mMeta = mMeta;
    }

    public Markers getMarkers() {
        return mMarkers;
    }

    public void setMarkers(Markers mMarkers) {
        this.mMarkers = mMarkers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mVideo, flags);
        dest.writeParcelable(mMeta, flags);
        dest.writeParcelable(mMarkers, flags);
        dest.writeTypedList(videos);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>(){
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Like the other meta-backed getters, this returns null when no meta part was parsed or set.
     */
    @Override
    public String getId() {
        if (getMeta() != null) {
            return getMeta().getId();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (getMeta() != null) {
            return getMeta().getTitle();
        }
        return null;
    }

    @Override
    public String getImage() {
        if (getMeta() != null) {
            return getMeta().getImageUrl();
        }
        return null;
    }

    @Override
    public String getSoustitre() {
        if (getMeta() != null) {
            return getMeta().getAdditionalTitle();
        }
        return null;
    }

    /**
     * Always null, because this model has no synopsis field.
     */
    @Override
    public String getSynopsis() {
        return null;
    }

    @Override
    public List<String> getSpritesheet() {
        if (getVideo() != null) {
            return getVideo().getSpritesheets();
        }
        return null;
    }

    /**
     * Gives 0 when the video part is missing. Video.getDuration also gives 0 when the duration
     * itself was absent, so a 0 here can mean either case.
     */
    @Override
    public int getRealDuration() {
        if (getVideo() != null) {
            return getVideo().getDuration();
        }
        return 0;
    }

    @Override
    public List<fr.telrobex.player.webservice.model.gio.Video> getVideos() {

        // The list is built only once. Later calls return the same list, so a later setVideo or
        // setMeta is not reflected in it.
        if (videos == null) {
            videos = new ArrayList<>();
            fr.telrobex.player.webservice.model.gio.Video video = new fr.telrobex.player.webservice.model.gio.Video();
            video.setTitle(getTitle());
            video.setDuration(getRealDuration());
            // Format, URL and live flag come straight from the video part. The same URL is stored
            // both as the url and as the video path.
            video.setFormat(getVideo().getFormat());
            video.setUrl(getVideo().getUrl());
            video.setLive(getVideo().isLive());
            video.setVideoPath(getVideo().getUrl());
            videos.add(video);
        }
        return videos;
    }

    @Override
    public String getToken() {
        if (mVideo != null) {
            return mVideo.getToken();
        }
        return null;
    }

    /**
     * Each of the four ad ids needs both the markers part and its pub part. If either is missing,
     * the getter returns null.
     */
    @Override
    public String getCsid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getCsid();
        }
        return null;
    }

    @Override
    public String getCaid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getCaid();
        }
        return null;
    }

    @Override
    public String getSfid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getSfid();
        }
        return null;
    }

    @Override
    public String getAfid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getAfid();
        }
        return null;
    }

    /**
     * Always true, which tells callers that this object is the new model rather than the gio one.
     */
    @Override
    public boolean isNewGio() {
        return true;
    }

    /**
     * The getters from here to the end have no source in this model and return fixed null or 0
     * values.
     */
    @Override
    public String getInfo1() {
        return null;
    }

    @Override
    public String getInfo2() {
        return null;
    }

    @Override
    public String getInfo4() {
        return null;
    }

    @Override
    public String getInfo8() {
        return null;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public String getMediaChannel() {
        return null;
    }

    @Override
    public String getLevel1() {
        return null;
    }

    @Override
    public String getLevel2() {
        return null;
    }

    @Override
    public String getLevel3() {
        return null;
    }

    @Override
    public String getLevel4() {
        return null;
    }

    @Override
    public String getLevel5() {
        return null;
    }

    @Override
    public String getTagOas() {
        return null;
    }
}
