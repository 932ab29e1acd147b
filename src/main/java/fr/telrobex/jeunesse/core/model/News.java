/*
 * News item mapped by Gson into private fields, with getters for readers and setters marked for
 * tests. Besides title, subtitle, image and ribbon, it carries a NewsTarget giving a type and a
 * reference slug; missing JSON keys leave fields null.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class News {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("subtitle")
    private String mSubtitle;

    @SerializedName("image")
    private String mImage;

    @SerializedName("ribbon")
    private String mRibbon;

    /**
     * May be null when the JSON has no "target"; callers reading the type or slug must check it.
     */
    @SerializedName("target")
    private NewsTarget mTarget;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getImage() {
        return mImage;
    }

    public String getRibbon() {
        return mRibbon;
    }

    public NewsTarget getTarget() {
        return mTarget;
    }

    @VisibleForTesting
    public void setId(String id) {
        mId = id;
    }

    @VisibleForTesting
    public void setTitle(String title) {
        mTitle = title;
    }

    @VisibleForTesting
    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    @VisibleForTesting
    public void setImage(String image) {
        mImage = image;
    }

    @VisibleForTesting
    public void setRibbon(String ribbon) {
        mRibbon = ribbon;
    }

    @VisibleForTesting
    public void setTarget(NewsTarget target) {
        mTarget = target;
    }
}
