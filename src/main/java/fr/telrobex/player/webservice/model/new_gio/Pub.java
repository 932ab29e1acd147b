/*
 * Holds the four string ids of the "pub" JSON object, which Content exposes through getCsid,
 * getCaid, getAfid and getSfid. They are parcelled as four consecutive strings in the order csid,
 * caid, afid, sfid. A null id round-trips as null through writeString and readString.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pub implements Parcelable
{
    @Expose
    @SerializedName("csid")
    public String csid;

    @Expose
    @SerializedName("caid")
    public String caid;

    @Expose
    @SerializedName("afid")
    public String afid;

    @Expose
    @SerializedName("sfid")
    public String sfid;

    /**
     * Reads in the same csid, caid, afid, sfid order that writeToParcel writes. Swapping two lines
     * on one side only would silently exchange those ids.
     */
    protected Pub(Parcel in) {
        csid = in.readString();
        caid = in.readString();
        afid = in.readString();
        sfid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csid);
        dest.writeString(caid);
        dest.writeString(afid);
        dest.writeString(sfid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pub> CREATOR = new Creator<Pub>() {
        @Override
        public Pub createFromParcel(Parcel in) {
            return new Pub(in);
        }

        @Override
        public Pub[] newArray(int size) {
            return new Pub[size];
        }
    };

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getCaid() {
        return caid;
    }

    public void setCaid(String caid) {
        this.caid = caid;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getSfid() {
        return sfid;
    }

    public void setSfid(String sfid) {
        this.sfid = sfid;
    }
}
