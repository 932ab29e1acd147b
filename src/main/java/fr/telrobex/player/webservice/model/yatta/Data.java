/*
 * Holds one metadata block read from a JSON response. Gson fills each field from the key named in
 * its SerializedName annotation, and the accessors read and write those fields directly, with no
 * checks, defaults or copies. Expose only changes anything when the Gson instance is built to
 * exclude fields that lack it.
 */
package fr.telrobex.player.webservice.model.yatta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Data {

    /**
     * A primitive int, so when the level_2 key is absent Gson leaves it at 0 rather than null, and
     * callers cannot tell a missing value from a real 0.
     */
    @SerializedName("level_2")
    @Expose
    private int level2;

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    /**
     * Stays null, not an empty list, when the response has no chapters key, so callers of
     * getChapters must handle null.
     */
    @SerializedName("chapters")
    @Expose
    private List<String> chapters = null;
    @SerializedName("page")
    @Expose
    private String page;
    @SerializedName("site_page")
    @Expose
    private String sitePage;
    @SerializedName("program_code")
    @Expose
    private String programCode;

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("sub_category")
    @Expose
    private String subCategory;
    @SerializedName("channel")
    @Expose
    private String channel;
    /**
     * Gson builds this Date with the date format set on the Gson instance that parses the
     * response, and a string that does not match that format makes parsing fail.
     */
    @SerializedName("first_publication_date")
    @Expose
    private Date firstPublicationDate;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("season")
    @Expose
    private String season;
    @SerializedName("episode")
    @Expose
    private String episode;

    public List<String> getChapters() {
        return chapters;
    }

    public void setChapters(List<String> chapters) {
        this.chapters = chapters;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSitePage() {
        return sitePage;
    }

    public void setSitePage(String sitePage) {
        this.sitePage = sitePage;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public Object getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Date getFirstPublicationDate() {
        return firstPublicationDate;
    }

    public void setFirstPublicationDate(Date firstPublicationDate) {
        this.firstPublicationDate = firstPublicationDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public Object getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

}
