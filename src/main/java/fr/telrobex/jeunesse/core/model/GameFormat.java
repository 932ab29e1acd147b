/*
 * Gson-mapped pair of game URLs, one for Android tablets and one for phones; getUrl picks between
 * them by device type.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import fr.telrobex.jeunesse.core.util.Utils;

public class GameFormat {

    @SerializedName("android-tablet")
    private String mTabletUrl;

    @SerializedName("android-phone")
    private String mPhoneUrl;

    @Nullable
    public String getTabletUrl() {
        return mTabletUrl;
    }

    @VisibleForTesting
    public void setTabletUrl(String mTabletUrl) {
        this.mTabletUrl = mTabletUrl;
    }

    @Nullable
    public String getPhoneUrl() {
        return mPhoneUrl;
    }

    @VisibleForTesting
    public void setPhoneUrl(String mPhoneUrl) {
        this.mPhoneUrl = mPhoneUrl;
    }

    @Nullable
    public String getUrl() {
        // Returns the tablet URL when Utils.isTablet() is true and the phone URL otherwise; either
        // may be null if its key was missing from the JSON.
        return Utils.isTablet() ? mTabletUrl : mPhoneUrl;
    }
}
