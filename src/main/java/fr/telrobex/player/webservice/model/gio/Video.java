/*
 * Gson and Parcelable model of one playable stream of a content item, implementing Media for the
 * player. Each instance gets a random UUID at construction, and parcelling carries it over, so an
 * unparcelled copy keeps the same identity. The JSON url fills url_secure; the playable path is
 * videoPath when set and otherwise that url, and setUrl resets both. The object also holds
 * duration, live flag, content type, content id and genre. All fields cross a Parcel through
 * writeToParcel and the Parcel constructor, which must keep the same order.
 */
package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.webservice.model.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Video implements Media, Parcelable {

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
    /**
     * Assigned at construction. The Parcel constructor replaces it with the parcelled value, so
     * identity survives parcelling.
     */
    private UUID uuid = UUID.randomUUID();
    private String title;
    private String format;
    private String url_secure;
    private String statut;
    private List<String> geoblocage;
    @SerializedName("plages_ouverture")
    private List<PlageOuverture> plageOuvertures;
    /**
     * Defaults to true, so JSON without droits_lecture_hors_connexion leaves it true when Gson
     * builds the object through the no-arg constructor.
     */
    @SerializedName("droits_lecture_hors_connexion")
    private boolean droitsHorsConnexion = true;
    /**
     * Null until setUrl or setVideoPath sets it; until then getVideoPath falls back to url_secure.
     */
    private String videoPath;
    private int duration = 0;
    private String drmPolicy;
    /**
     * Parcelled by enum ordinal, with -1 standing for null.
     */
    private ContentType contentType;
    private boolean live;
    private String contentId;
    private String genre;


    public Video() {
    }

    /**
     * @param url the video url, also used as the video path
     */
    @Deprecated
    public Video(String url) {
        setUrl(url);
    }

    /**
     * The field initializers run before this body, so uuid is first random and then replaced by
     * the parcelled value.
     */
    protected Video(Parcel in) {
        this.uuid = (UUID) in.readSerializable();
        this.title = in.readString();
        this.format = in.readString();
        this.url_secure = in.readString();
        this.statut = in.readString();
        this.geoblocage = in.createStringArrayList();
        this.plageOuvertures = new ArrayList<>();
        // The list is created here and filled by readList, so after unparcelling plageOuvertures
        // holds a list, possibly empty, rather than null.
        in.readList(this.plageOuvertures, PlageOuverture.class.getClassLoader());
        // Booleans travel as one byte: any non-zero byte reads as true, and writeToParcel only
        // writes 1 or 0.
        this.droitsHorsConnexion = in.readByte() != 0;
        this.videoPath = in.readString();
        this.duration = in.readInt();
        this.drmPolicy = in.readString();
        int tmpContentType = in.readInt();
        // A value of -1 restores null, and any other number indexes ContentType.values(); for
        // example, 0 gives the first constant. Writer and reader therefore need the same constant
        // order.
        this.contentType = tmpContentType == -1 ? null : ContentType.values()[tmpContentType];
        this.live = in.readByte() != 0;
        this.contentId = in.readString();
        this.genre = in.readString();
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gson fills url_secure without calling setUrl: until a token sets the path, the path is the url.
     */
    @Override
    public String getVideoPath() {
        // For example, with url_secure u and no path this gives u; after setVideoPath(p) it gives
        // p; and setVideoPath(null) falls back to u again.
        return videoPath != null ? videoPath : url_secure;
    }

    @Override
    public boolean isAd() {
        // A catalogue video never reports itself as an ad, whatever its fields hold.
        return false;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public void setLive(boolean live) {
        this.live = live;
    }

    @Override
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    @Override
    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url_secure;
    }

    public void setUrl(String url) {
        // Setting the url also replaces any path set earlier with setVideoPath, so a path meant to
        // differ from the url must be set after setUrl.
        this.url_secure = url;
        this.videoPath = url;
    }

    public String getStatut() {
        return statut;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public List<PlageOuverture> getPlageOuvertures() {
        return plageOuvertures;
    }

    public void setPlageOuvertures(List<PlageOuverture> plageOuvertures) {
        this.plageOuvertures = plageOuvertures;
    }

    public List<String> getGeoblocage() {
        return geoblocage;
    }

    public void setGeoblocage(List<String> geoblocage) {
        this.geoblocage = geoblocage;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isDroitsHorsConnexion() {
        return droitsHorsConnexion;
    }

    public void setDroitsHorsConnexion(boolean droitsHorsConnexion) {
        this.droitsHorsConnexion = droitsHorsConnexion;
    }

    public String getDrmPolicy() {
        return drmPolicy;
    }

    public void setDrmPolicy(String drmPolicy) {
        this.drmPolicy = drmPolicy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.format);
        dest.writeString(this.url_secure);
        dest.writeString(this.statut);
        // Geoblocage goes as a string list and plageOuvertures as a generic list, matching
        // createStringArrayList and readList in the Parcel constructor.
        dest.writeStringList(this.geoblocage);
        dest.writeList(this.plageOuvertures);
        // Booleans are written as 1 or 0 bytes and contentType as its ordinal or -1. Each write
        // pairs with the read at the same position in the Parcel constructor.
        dest.writeByte(this.droitsHorsConnexion ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoPath);
        dest.writeInt(this.duration);
        dest.writeString(this.drmPolicy);
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentId);
        dest.writeString(this.genre);
    }
}
