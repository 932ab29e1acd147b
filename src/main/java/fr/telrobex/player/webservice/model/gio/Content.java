/*
 * Gson model of one catalogue item, with its airing data, videos, subtitles and sprite sheets,
 * exposed to the rest of the player through InfoOeuvre. Most getters return the stored JSON
 * values. The ad tag is built on first use from ContentExtractValueHelper values and then kept in
 * its field. The tracking levels and infos are computed by EStatLevelValueHelper from this object.
 * The object travels between components in a Parcel, and the Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.core.playlist.scheduler.vast.VastClient;
import fr.telrobex.player.tracking.estat.EStatLevelValueHelper;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.service.gio.ContentExtractValueHelper;

import java.util.ArrayList;
import java.util.List;

public class Content implements InfoOeuvre {

    /**
     * Rebuilds instances from a Parcel through the protected constructor; Android finds this field
     * by its name CREATOR when unparcelling, so it must keep that name.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
    private String id;
    private String titre;
    @SerializedName("sous_titre")
    private String soustitre;
    private String synopsis;
    private String chaine;
    @SerializedName("code_programme")
    private String codeProgramme;
    @SerializedName("tag_OAS")
    private String tagOas;
    private String genre;
    @SerializedName("genre_pluzz")
    private String genrePluzz;
    @SerializedName("genre_pluzz_antenne")
    private String genrePluzzAntenne;
    private String type;
    private String episode;
    private String saison;
    private String region;
    private String duree;
    @SerializedName("real_duration")
    private String realDuration;
    /**
     * Filled from the JSON key image_secure and exposed through getImage and setImage.
     */
    private String image_secure;
    private ContentDiffusion diffusion;
    @SerializedName("mediamat_id_chaine")
    private String mediamatIdChaine;
    private List<Video> videos;
    private List<Subtitle> subtitles;
    /**
     * Filled from the JSON key spritesheet_secure and exposed through getSpritesheet and
     * setSpritesheet.
     */
    private List<String> spritesheet_secure;

    public Content() {
    }

    /**
     * Each value must be read in the same order and with the same type as writeToParcel writes it;
     * swapping two reads shifts every later field. Subtitles are read into a list created here, so
     * after unparcelling that field holds a list, possibly empty, rather than null.
     */
    protected Content(Parcel in) {
        this.id = in.readString();
        this.titre = in.readString();
        this.soustitre = in.readString();
        this.synopsis = in.readString();
        this.chaine = in.readString();
        this.codeProgramme = in.readString();
        this.tagOas = in.readString();
        this.genre = in.readString();
        this.genrePluzz = in.readString();
        this.genrePluzzAntenne = in.readString();
        this.type = in.readString();
        this.episode = in.readString();
        this.saison = in.readString();
        this.region = in.readString();
        this.duree = in.readString();
        this.realDuration = in.readString();
        this.image_secure = in.readString();
        // Diffusion travels as a Java serialized object, which is why ContentDiffusion implements
        // Serializable.
        this.diffusion = (ContentDiffusion) in.readSerializable();
        this.mediamatIdChaine = in.readString();
        // Videos are rebuilt with Video.CREATOR, which pairs with writeTypedList in writeToParcel.
        this.videos = in.createTypedArrayList(Video.CREATOR);
        this.subtitles = new ArrayList<>();
        in.readList(this.subtitles, Subtitle.class.getClassLoader());
        this.spritesheet_secure = in.createStringArrayList();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public long getTimestamp() {
        // Returns the airing timestamp widened to long, or 0 when either the diffusion object or
        // its timestamp is missing; for example, a timestamp of 1500 gives 1500L, and a null
        // diffusion gives 0.
        if (getDiffusion() != null && getDiffusion().getTimestamp() != null) {
            return getDiffusion().getTimestamp();
        } else {
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return this.titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    @Override
    public String getSoustitre() {
        return soustitre;
    }

    public void setSoustitre(String soustitre) {
        this.soustitre = soustitre;
    }

    @Override
    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getChaine() {
        return chaine;
    }

    public void setChaine(String chaine) {
        this.chaine = chaine;
    }

    public String getCodeProgramme() {
        return codeProgramme;
    }

    public void setCodeProgramme(String codeProgramme) {
        this.codeProgramme = codeProgramme;
    }

    @Override
    public String getTagOas() {
        // A tag that is already present, whether from JSON, a setter or an earlier call, is
        // returned unchanged; only a null or empty value starts the build below.
        if (!TextUtils.isEmpty(tagOas))
            return tagOas;

        // The tag starts with the normalized channel; every later segment is preceded by a slash
        // and also passed through VastClient.sitePageNormalize.
        StringBuilder sb = new StringBuilder(VastClient.sitePageNormalize(ContentExtractValueHelper.getChaine(this)));
        // The thematic segment is optional and is left out entirely when empty.
        String thematiqueGenrePluzz = ContentExtractValueHelper.getThematiqueGenrePluzz(this);
        if (!TextUtils.isEmpty(thematiqueGenrePluzz)) {
            sb.append('/');
            sb.append(VastClient.sitePageNormalize(thematiqueGenrePluzz));
        }

        // Without a programme, the last segment is the literal "videos", so the tag always
        // contains at least one slash. For example, segments that normalize to c, t and p give
        // c/t/p, while c with no thematic and no programme gives c/videos.
        String programme = ContentExtractValueHelper.getProgramme(this);
        if (!TextUtils.isEmpty(programme)) {
            sb.append('/');
            sb.append(VastClient.sitePageNormalize(programme));
        } else {
            sb.append('/');
            sb.append("videos");
        }

        // Storing the built tag caches it for later calls and lets writeToParcel carry it. Later
        // changes to the fields the helpers read no longer alter it.
        tagOas = sb.toString();
        return tagOas;
    }

    public void setTagOas(String tagOas) {
        this.tagOas = tagOas;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenrePluzzAntenne() {
        return genrePluzzAntenne;
    }

    public void setGenrePluzzAntenne(String genrePluzzAntenne) {
        this.genrePluzzAntenne = genrePluzzAntenne;
    }

    public String getGenrePluzz() {
        return genrePluzz;
    }

    public void setGenrePluzz(String genrePluzz) {
        this.genrePluzz = genrePluzz;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getSaison() {
        return saison;
    }

    public void setSaison(String saison) {
        this.saison = saison;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public ContentDiffusion getDiffusion() {
        return diffusion;
    }

    public void setDiffusion(ContentDiffusion diffusion) {
        this.diffusion = diffusion;
    }

    @Override
    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * Levels 1 to 3 and the info values are computed by EStatLevelValueHelper from this whole
     * object, while levels 4 and 5 return the raw type and region fields.
     */
    @Override
    public String getLevel1() {
        return EStatLevelValueHelper.getLevel1(this);
    }

    @Override
    public String getLevel2() {
        return EStatLevelValueHelper.getLevel2(this);
    }

    @Override
    public String getLevel3() {
        return EStatLevelValueHelper.getLevel3(this);
    }

    @Override
    public String getLevel4() {
        return getType();
    }

    @Override
    public String getLevel5() {
        return getRegion();
    }

    @Override
    public String getInfo1() {
        return EStatLevelValueHelper.getInfo1(this);
    }

    @Override
    public String getInfo2() {
        return EStatLevelValueHelper.getInfo2(this);
    }

    @Override
    public String getInfo4() {
        return EStatLevelValueHelper.getInfo4(this);
    }

    @Override
    public String getInfo8() {
        return EStatLevelValueHelper.getInfo8(this);
    }

    public String getDuree() {
        return duree;
    }

    public void setDuree(String duree) {
        this.duree = duree;
    }

    @Override
    public String getImage() {
        return image_secure;
    }

    public void setImage(String image) {
        this.image_secure = image;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public List<String> getSpritesheet() {
        return spritesheet_secure;
    }

    public void setSpritesheet(List<String> spritesheet) {
        this.spritesheet_secure = spritesheet;
    }

    @Override
    public int getRealDuration() {
        // real_duration arrives as text. A null or empty value gives 0, and any other value is
        // parsed as a base-10 int, so "2700" gives 2700. Text that is not a whole number, such as
        // "2700.5", makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(this.realDuration)) {
            return 0;
        } else {
            return Integer.parseInt(this.realDuration);
        }
    }

    public void setRealDuration(String realDuration) {
        this.realDuration = realDuration;
    }

    /**
     * The media channel reported through InfoOeuvre is the mediamat_id_chaine value, not the
     * chaine field.
     */
    @Override
    public String getMediaChannel() {
        return mediamatIdChaine;
    }

    public void setMediamatIdChaine(String mediamatIdChaine) {
        this.mediamatIdChaine = mediamatIdChaine;
    }

    /**
     * For this model, caid, token, afid, csid and sfid are always null, and isNewGio always
     * reports false.
     */
    @Override
    public String getCaid() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getAfid() {
        return null;
    }

    @Override
    public String getCsid() {
        return null;
    }

    @Override
    public String getSfid() {
        return null;
    }

    @Override
    public boolean isNewGio() {
        return false;
    }

    /**
     * No file descriptors are written into the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field by field, so a new field has to be
        // added at the same position in both. tagOas is written as currently stored, including a
        // value cached by getTagOas.
        dest.writeString(this.id);
        dest.writeString(this.titre);
        dest.writeString(this.soustitre);
        dest.writeString(this.synopsis);
        dest.writeString(this.chaine);
        dest.writeString(this.codeProgramme);
        dest.writeString(this.tagOas);
        dest.writeString(this.genre);
        dest.writeString(this.genrePluzz);
        dest.writeString(this.genrePluzzAntenne);
        dest.writeString(this.type);
        dest.writeString(this.episode);
        dest.writeString(this.saison);
        dest.writeString(this.region);
        dest.writeString(this.duree);
        dest.writeString(this.realDuration);
        dest.writeString(this.image_secure);
        // Diffusion is written as a serialized object, videos as a typed list (each Video writes
        // itself through its own writeToParcel), subtitles as a generic list and sprite sheets as
        // a string list. Each write must match the read call at the same position.
        dest.writeSerializable(this.diffusion);
        dest.writeString(this.mediamatIdChaine);
        dest.writeTypedList(this.videos);
        dest.writeList(this.subtitles);
        dest.writeStringList(this.spritesheet_secure);
    }
}
