/*
 * Maps the four string keys of a "meta" JSON object through Gson and carries them between
 * components as a Parcelable. Gson fills the fields by their SerializedName keys, and @Expose
 * keeps them included even when a Gson instance only reads exposed fields. Parceling writes the
 * four strings in a fixed order, and CREATOR rebuilds the object with the protected constructor,
 * which reads them back in that same order.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content description from the "meta" JSON object; any value may be null when the JSON omits it.
 */
public class Meta implements Parcelable
{
    @Expose
    @SerializedName("id")
    private String mId;

    @Expose
    @SerializedName("title")
    private String mTitle;

    @Expose
    @SerializedName("additional_title")
    private String mAdditionalTitle;

    @Expose
    @SerializedName("image_url")
    private String mImageUrl;

    /**
     * Read order must match writeToParcel: id, title, additional title, image url.
     */
    protected Meta(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mAdditionalTitle = in.readString();
        mImageUrl = in.readString();
    }

    /**
     * Leaves every field null; Gson and callers fill the fields afterwards.
     */
    public Meta(){}

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAdditionalTitle() {
        return mAdditionalTitle;
    }

    public void setAdditionalTitle(String additionalTitle) {
        this.mAdditionalTitle = additionalTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: a new field must be appended here and read at the same
        // position in Meta(Parcel). Null strings are allowed by writeString and read back as null.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mAdditionalTitle);
        dest.writeString(mImageUrl);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires a static CREATOR field; Parcel looks it up to rebuild Meta.
     */
    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            // Returns an array of nulls, which the Parcel fills when it reads a typed array.
            return new Meta[size];
        }
    };
}
