/*
 * Game entry filled by Gson from JSON into the private fields, with getters for readers and
 * setters marked for tests only. The format nests the per-device URLs and the hero is nested as a
 * Hero object; fields missing from the JSON stay null.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class Game {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Object under "format" with separate tablet and phone URLs; see GameFormat.getUrl.
     */
    @SerializedName("format")
    private GameFormat mFormat;

    @SerializedName("thumbnailDevice")
    private String mThumbnailDevice;

    @SerializedName("hero")
    private Hero mHero;

    public String getId() {
        return mId;
    }

    @VisibleForTesting
    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    @VisibleForTesting
    public void setTitle(String title) {
        mTitle = title;
    }

    public GameFormat getFormat() {
        return mFormat;
    }

    @VisibleForTesting
    public void setFormat(GameFormat mFormat) {
        this.mFormat = mFormat;
    }

    public String getThumbnailDevice() {
        return mThumbnailDevice;
    }

    @VisibleForTesting
    public void setThumbnailDevice(String mThumbnailDevice) {
        this.mThumbnailDevice = mThumbnailDevice;
    }

    public Hero getHero() {
        return mHero;
    }

    @VisibleForTesting
    public void setHero(Hero mHero) {
        this.mHero = mHero;
    }
}
