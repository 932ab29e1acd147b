/*
 * Carries no data: the Parcel constructor reads nothing and writeToParcel writes nothing, so a
 * parcelled Estat adds only the class name that the enclosing writeParcelable call records.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

public class Estat implements Parcelable
{
    protected Estat(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Estat> CREATOR = new Creator<Estat>() {
        @Override
        public Estat createFromParcel(Parcel in) {
            return new Estat(in);
        }

        @Override
        public Estat[] newArray(int size) {
            return new Estat[size];
        }
    };
}
