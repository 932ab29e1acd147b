/*
 * Gson-mapped destination of a news item: a type string, for which TYPE_HEROES is the one named
 * value here, and a reference holding a slug.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class NewsTarget {

    /**
     * Compare it with getType() using equals, since it is a String.
     */
    public static final String TYPE_HEROES = "heroes";

    @SerializedName("type")
    private String mType;

    @SerializedName("reference")
    private NewsTargetReference mReference;

    public String getType() {
        return mType;
    }

    public NewsTargetReference getReference() {
        return mReference;
    }

    @VisibleForTesting
    public void setType(String type) {
        mType = type;
    }

    @VisibleForTesting
    public void setReference(NewsTargetReference reference) {
        mReference = reference;
    }
}
