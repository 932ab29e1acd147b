/*
 * Describes how one item is played: duration, live, DVR, offline and embed flags, spritesheet
 * list, DRM, format, error code, URL, CERT and token. Content reads the duration, spritesheets,
 * format, URL, live flag and token. In the parcel, the duration goes in as a nullable value, each
 * boolean as one byte (1 or 0), and strings and the list as themselves. The constructor must read
 * these in the same order writeToParcel writes them.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video implements Parcelable
{

    /**
     * Boxed so that a missing "duration" key stays null instead of looking like a real 0.
     */
    @Expose
    @SerializedName("duration")
    private Integer mDuration;

    /**
     * Like the other primitive flags, this stays false when its key is absent from the JSON.
     */
    @Expose
    @SerializedName("is_live")
    private boolean mIsLive;

    @Expose
    @SerializedName("spritesheets")
    private List<String> mSpritesheets = null;

    @Expose
    @SerializedName("drm")
    private String mDrm;

    @Expose
    @SerializedName("format")
    private String mFormat;

    @Expose
    @SerializedName("code_erreur")
    private String mCodeErreur;

    @Expose
    @SerializedName("is_DVR")
    private boolean mIsDVR;

    @Expose
    @SerializedName("offline_rights")
    private boolean mOfflineRights;

    @Expose
    @SerializedName("url")
    private String mUrl;

    @Expose
    @SerializedName("CERT")
    private String mCERT;

    @Expose
    @SerializedName("embed")
    private boolean mEmbed;

    @Expose
    @SerializedName("token")
    private String mToken;

    protected Video(Parcel in) {
        // readValue pairs with writeValue, so a null duration comes back as null rather than 0.
        mDuration = (Integer)in.readValue(Integer.class.getClassLoader());
        // Any nonzero byte reads as true. writeToParcel only ever writes 0x01 for true and 0x00
        // for false.
        mIsLive = in.readByte() != 0;
        // Pairs with writeStringList, so a null spritesheet list is restored as null and an empty
        // one as empty.
        mSpritesheets = in.createStringArrayList();
        mDrm = in.readString();
        mFormat = in.readString();
        mCodeErreur = in.readString();
        mIsDVR = in.readByte() != 0;
        mOfflineRights = in.readByte() != 0;
        mUrl = in.readString();
        mCERT = in.readString();
        mEmbed = in.readByte() != 0;
        mToken = in.readString();
    }

    /**
     * Leaves every field at its default: null for the objects, false for the flags.
     */
    public Video(){}

    /**
     * Returns 0 when the duration was never set or was absent from the JSON.
     */
    public int getDuration() {
        return mDuration != null ? mDuration : 0;
    }

    public void setDuration(Integer duration) {
        this.mDuration = duration;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setIsLive(boolean isLive) {
        this.mIsLive = isLive;
    }

    public List<String> getSpritesheets() {
        return mSpritesheets;
    }

    public void setSpritesheets(List<String> spritesheets) {
        this.mSpritesheets = spritesheets;
    }

    public String getDrm() {
        return mDrm;
    }

    public void setDrm(String drm) {
        this.mDrm = drm;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getCodeErreur() {
        return mCodeErreur;
    }

    public void setCodeErreur(String codeErreur) {
        this.mCodeErreur = codeErreur;
    }

    public boolean isDVR() {
        return mIsDVR;
    }

    public void setIsDVR(boolean isDVR) {
        this.mIsDVR = isDVR;
    }

    public boolean hasOfflineRights() {
        return mOfflineRights;
    }

    public void setOfflineRights(boolean offlineRights) {
        this.mOfflineRights = offlineRights;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getCERT() {
        return mCERT;
    }

    public void setCERT(String cERT) {
        this.mCERT = cERT;
    }

    public boolean isEmbed() {
        return mEmbed;
    }

    public void setEmbed(boolean embed) {
        this.mEmbed = embed;
    }


    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // From here the write order has to match the Parcel constructor field by field.
        dest.writeValue(mDuration);
        // A boolean costs one byte: for example, mIsLive true writes 0x01 and is read back as
        // true.
        dest.writeByte((byte) (mIsLive ? 0x01 : 0x00));
        dest.writeStringList(mSpritesheets);
        dest.writeString(mDrm);
        dest.writeString(mFormat);
        dest.writeString(mCodeErreur);
        dest.writeByte((byte) (mIsDVR ? 0x01 : 0x00));
        dest.writeByte((byte) (mOfflineRights ? 0x01 : 0x00));
        dest.writeString(mUrl);
        dest.writeString(mCERT);
        dest.writeByte((byte) (mEmbed ? 0x01 : 0x00));
        dest.writeString(mToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };


}
