package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * <pre>
 *  Ftv Video with remote manifest path.
 *
 *  Directly used remote manifest path to get player content.
 * </pre>
 */
public class FtvVideoPath extends FtvVideo {

    /**
     * Unique serial default version id.
     */
    private static final long serialVersionUID = -1834122984428643497L;

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title     Video path title.
     * @param videoPath FtvVideo path.
     */
    protected FtvVideoPath(String title, String videoPath) {
        // Gio URL is always null for path videos; content type defaults to DEFAULT here.
        super(Type.PATH, title, videoPath, null);
    }

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title       Video path title.
     * @param videoPath   FtvVideo path.
     * @param contentType FtvVideo content type.
     */
    protected FtvVideoPath(String title, String videoPath, ContentType contentType) {
        // The given content type is stored as is, including null.
        super(Type.PATH, title, videoPath, contentType, null);
    }
}
