/*
 * Gson-mapped video with its stream URI, identities, season and episode numbers and a nested hero,
 * plus a local state flag that callers set to mark it valid or failed.
 */
package fr.telrobex.jeunesse.core.model;

import com.google.gson.annotations.SerializedName;

public class Video {

    public static final int STATE_VALID = 0;
    public static final int STATE_FAILED = 1;

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("uriM3u8")
    public String uriM3u8;

    @SerializedName("identity")
    public String identity;

    @SerializedName("identityChromecast")
    public String identityChromecast;

    @SerializedName("season")
    public int season;

    @SerializedName("episode")
    public int episode;

    @SerializedName("type")
    public String type;

    @SerializedName("diffusionDate")
    public String diffusionDate;

    @SerializedName("hero")
    public Hero hero;

    /**
     * Defaults to 0, which equals STATE_VALID, so a video built without a value for it counts as
     * valid.
     */
    private int mState;

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }
}
