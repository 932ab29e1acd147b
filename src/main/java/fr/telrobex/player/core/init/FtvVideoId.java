package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * <pre>
 *  Ftv Video with unique ID.
 *
 *  Directly used Video id to get player content.
 * </pre>
 */
public class FtvVideoId extends FtvVideo {

    /**
     * Unique serial default version id.
     */
    private static final long serialVersionUID = -3548026956368809704L;

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title   Video title.
     * @param videoId FtvVideo ID.
     * @param gioUrl  Gio url.
     */
    protected FtvVideoId(String title, String videoId, String gioUrl) {
        // Content type defaults to DEFAULT through the base constructor.
        super(Type.ID, title, videoId, gioUrl);
    }

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title       Video title.
     * @param videoId     FtvVideo ID.
     * @param contentType FtvVideo content type.
     * @param gioUrl      Gio url.
     */
    protected FtvVideoId(String title, String videoId, ContentType contentType, String gioUrl) {
        // The caller's content type is used as given; a null is stored unchanged and is not
        // replaced by DEFAULT.
        super(Type.ID, title, videoId, contentType, gioUrl);
    }
}
