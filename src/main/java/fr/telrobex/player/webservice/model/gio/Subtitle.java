package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of Content's "subtitles" list. The player reads none of its values, so it holds no fields
 * and writes nothing; it is Parcelable because Content writes the list with writeList.
 */
public class Subtitle implements Parcelable {

    public static final Parcelable.Creator<Subtitle> CREATOR = new Parcelable.Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel source) {
            return new Subtitle(source);
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

    public Subtitle() {
    }

    /**
     * Reads nothing, matching writeToParcel. A field added later must be written and read in both
     * methods, in the same order.
     */
    protected Subtitle(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
