/*
 * Gson-mapped reference holding only the slug read from the "slug" key, with a setter for tests.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class NewsTargetReference {

    @SerializedName("slug")
    private String mSlug;

    public String getSlug() {
        return mSlug;
    }

    @VisibleForTesting
    public void setSlug(String mSlug) {
        this.mSlug = mSlug;
    }
}
