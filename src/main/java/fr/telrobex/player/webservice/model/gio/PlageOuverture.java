package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Opening range of a video; debut and fin are epoch seconds, 0 and 0 meaning always open. Parceled
 * inside Video with writeList, so it must stay Parcelable.
 */
public class PlageOuverture implements Parcelable {

    /**
     * Parcel looks this field up by the name CREATOR when readList rebuilds the entries, so it
     * must keep that name.
     */
    public static final Parcelable.Creator<PlageOuverture> CREATOR = new Parcelable.Creator<PlageOuverture>() {
        @Override
        public PlageOuverture createFromParcel(Parcel source) {
            return new PlageOuverture(source);
        }

        @Override
        public PlageOuverture[] newArray(int size) {
            return new PlageOuverture[size];
        }
    };
    /**
     * Longs, as callers multiply them by 1000 to build a Date.
     */
    private long debut;
    private long fin;
    private boolean direct;

    public PlageOuverture() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected PlageOuverture(Parcel in) {
        this.debut = in.readLong();
        this.fin = in.readLong();
        this.direct = in.readByte() != 0;
    }

    public long getDebut() {
        return debut;
    }

    public void setDebut(long debut) {
        this.debut = debut;
    }

    public long getFin() {
        return fin;
    }

    public void setFin(long fin) {
        this.fin = fin;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the constructor, or
        // every later value shifts.
        dest.writeLong(this.debut);
        dest.writeLong(this.fin);
        // Parcel has no boolean writer before API 29, hence the 1/0 byte that the constructor
        // reads back as != 0.
        dest.writeByte(this.direct ? (byte) 1 : (byte) 0);
    }
}
