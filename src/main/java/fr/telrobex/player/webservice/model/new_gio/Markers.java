/*
 * Groups the "pub" and "estat" objects from the markers JSON. Both are parcelled as nested
 * Parcelables, estat first and then pub.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Markers implements Parcelable
{
    @Expose
    @SerializedName("pub")
    public Pub mPub;

    @Expose
    @SerializedName("estat")
    public Estat mEstat;

    /**
     * The read order, estat then pub, must mirror writeToParcel below. Otherwise each part would
     * be decoded from the other's bytes.
     */
    protected Markers(Parcel in) {
        mEstat = in.readParcelable(Meta.class.getClassLoader());
        mPub = in.readParcelable(Pub.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEstat, flags);
        dest.writeParcelable(mPub, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Markers> CREATOR = new Creator<Markers>() {
        @Override
        public Markers createFromParcel(Parcel in) {
            return new Markers(in);
        }

        @Override
        public Markers[] newArray(int size) {
            return new Markers[size];
        }
    };

    /**
     * Returns null when the JSON had no "pub" key, which is why Content checks for it before
     * reading any ad id.
     */
    public Pub getPub() {
        return mPub;
    }

    public void setPub(Pub pub) {
        this.mPub = pub;
    }

    public Estat getEstat() {
        return mEstat;
    }

    public void setEstat(Estat estat) {
        this.mEstat = estat;
    }
}
