package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

import java.io.Serializable;
import java.util.UUID;

/**
 * <pre>
 *  Base video to connect to player.
 * </pre>
 */
public abstract class FtvVideo implements Serializable {

    /**
     * Longer values and titles are cut to this many characters plus "..." in toString.
     */
    private static final int MAX_STRING_LENGTH = 20;
    /**
     * Only the first six characters of the random UUID appear in toString, enough to tell
     * instances apart in logs.
     */
    private static final int MAX_ID_LENGTH = 6;

    /**
     * Unique serial default version id.
     */
    private static final long SERIAL_VERSION_UID = -812472516423591712L;

    /**
     * Video type.
     */
    public enum Type {
        ID, PATH, LOCAL, OFFLINE
    }

    /**
     * Video unique ID.
     */
    public final UUID uniqueId = UUID.randomUUID();

    /**
     * Video type.
     */
    public final Type type;

    /**
     * Video title.
     */
    private String title;

    /**
     * Video description.
     */
    private String description;

    /**
     * Video subtitle.
     */
    private String subtitle;

    /**
     * Video preview/thumb image url.
     */
    private String previewUrl;

    /**
     * Video resouce path.
     */
    public final String value;

    /**
     * Content type.
     */
    private ContentType contentType;

    /**
     * Gio video url.
     */
    public final String gioUrl;

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param type        FtvVideo type.
     * @param title       Video title.
     * @param value       FtvVideo value depend on type. Can be videoId, path or local path.
     * @param contentType Video content type {@link ContentType}.
     * @param gioUrl      Gio video url.
     */
    protected FtvVideo(Type type, String title, String value, ContentType contentType, String gioUrl) {
        // No argument is checked; a null type or, for non-ID types, a null value makes toString
        // throw NullPointerException.
        this.type = type;
        this.title = title;
        this.value = value;
        this.contentType = contentType;
        this.gioUrl = gioUrl;
    }

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param type  FtvVideo type.
     * @param title Video title.
     * @param value FtvVideo value depend on type. Can be videoId, path or local path.
     * @param gioUrl Gio video url.
     */
    protected FtvVideo(Type type, String title, String value, String gioUrl) {
        // Constructors without a content type fall back to ContentType.DEFAULT.
        this(type, title, value, ContentType.DEFAULT, gioUrl);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param videoId Video unique id.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String videoId) {
        // The factories only pick the subtype and fill unspecified title, content type or gio URL;
        // omitted titles and gio URLs are null.
        return new FtvVideoId(null, videoId, null);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param title   VideoId title.
     * @param videoId Video unique id.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String title, String videoId) {
        return new FtvVideoId(title, videoId, null);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param title   VideoId title.
     * @param videoId Video unique id.
     * @param gioUrl  Gio Url for video.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String title, String videoId, String gioUrl) {
        return new FtvVideoId(title, videoId, gioUrl);
    }

    /**
     * Create a new FtvVideo for Path type with path manifest.
     *
     * @param videoPath Video path.
     * @return FtvVideo
     */
    public static FtvVideoPath createFromPath(String videoPath) {
        return new FtvVideoPath(null, videoPath);
    }

    /**
     * Create a new FtvVideo for Path type with path manifest.
     *
     * @param title     VideoPath title.
     * @param videoPath Video path.
     * @return FtvVideo
     */
    public static FtvVideoPath createFromPath(String title, String videoPath) {
        return new FtvVideoPath(title, videoPath);
    }

    /**
     * Create a new FtvVideo for Local type with local file path.
     *
     * @param localVideoPath Local video path.
     * @return FtvVideo
     */
    public static FtvVideoLocal createFromLocalPath(String localVideoPath) {
        return new FtvVideoLocal(null, localVideoPath);
    }

    /**
     * Create a new FtvVideo for Local type with local file path.
     *
     * @param title     VideoLocal title.
     * @param videoPath Local video path.
     * @return FtvVideo
     */
    public static FtvVideoLocal createFromLocalPath(String title, String videoPath) {
        return new FtvVideoLocal(title, videoPath);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param videoId     Video unique id.
     * @param contentType FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String videoId, ContentType contentType) {
        return new FtvVideoId(null, videoId, contentType, null);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param title       VideoId title.
     * @param videoId     Video unique id.
     * @param contentType FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String title, String videoId, ContentType contentType) {
        return new FtvVideoId(title, videoId, contentType, null);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param videoId     Video unique id.
     * @param contentType FtvVideo content type.
     * @param gioUrl      Gio Url for video.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String videoId, ContentType contentType, String gioUrl) {
        return new FtvVideoId(null, videoId, contentType, gioUrl);
    }

    /**
     * Create a new FtvVideo for ID type with unique ID: xxxxxx.
     *
     * @param title       VideoId title.
     * @param videoId     Video unique id.
     * @param contentType FtvVideo content type.
     * @param gioUrl      Gio Url for video.
     * @return FtvVideo
     */
    public static FtvVideoId createFromId(String title, String videoId, ContentType contentType, String gioUrl) {
        return new FtvVideoId(title, videoId, contentType, gioUrl);
    }

    /**
     * Create a new FtvVideo for Path type with path manifest.
     *
     * @param videoPath   Video path.
     * @param contentType FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoPath createFromPath(String videoPath, ContentType contentType) {
        return new FtvVideoPath(null, videoPath, contentType);
    }

    /**
     * Create a new FtvVideo for Path type with path manifest.
     *
     * @param title       VideoPath title.
     * @param videoPath   Video path.
     * @param contentType FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoPath createFromPath(String title, String videoPath, ContentType contentType) {
        return new FtvVideoPath(title, videoPath, contentType);
    }

    /**
     * Create a new FtvVideo for Local type with local file path.
     *
     * @param localVideoPath Local video path.
     * @param contentType    FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoLocal createFromLocalPath(String localVideoPath, ContentType contentType) {
        return new FtvVideoLocal(null, localVideoPath, contentType);
    }

    /**
     * Create a new FtvVideo for Local type with local file path.
     *
     * @param title          Local video title.
     * @param localVideoPath Local video path.
     * @param contentType    FtvVideo content type.
     * @return FtvVideo
     */
    public static FtvVideoLocal createFromLocalPath(String title, String localVideoPath, ContentType contentType) {
        return new FtvVideoLocal(title, localVideoPath, contentType);
    }
    @Override
    public String toString() {
        // ID values are never truncated; path and local values longer than 20 characters are.
        // Example: a 30-character path prints as its first 20 characters followed by "...".
        String val = type != Type.ID && value.length() > MAX_STRING_LENGTH ? value.substring(0, MAX_STRING_LENGTH) + "..." : value;
        // A null title prints as the word null inside the quotes.
        String ti = title != null && title.length() > MAX_STRING_LENGTH ? title.substring(0, MAX_STRING_LENGTH) + "..." : title;
        // Produces e.g. [PATH:some/path(1a2b3c)] "My title".
        return "[" + type.name() + ":" + val + "(" + uniqueId.toString().substring(0, MAX_ID_LENGTH) + ")] " + "\"" + ti + "\"";
    }

    /**
     * Get FtvVideo title.
     *
     * @return Video title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set FtvVideo title.
     *
     * @param title FtvVideo title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get FtvVideo description.
     *
     * @return Video description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set FtvVideo description.
     *
     * @param description FtvVideo description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get FtvVideo subtitle.
     *
     * @return Video subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Set FtvVideo subtitle.
     *
     * @param subtitle FtvVideo subtitle.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Get FtvVideo preview image url.
     *
     * @return Video preview url image.
     */
    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * Set FtvVideo preview.
     *
     * @param previewUrl FtvVideo preview url.
     */
    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Get FtvVideo content type.
     *
     * @return Video content type.
     */
    public ContentType getContentType() {
        return contentType;
    }
}
