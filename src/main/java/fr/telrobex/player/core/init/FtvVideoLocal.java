package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;

/**
 * <pre>
 *  Ftv Video with local manifest path.
 *
 *  To use for offline video content.
 *  Requires local downloaded manifest and content blob.
 * </pre>
 */
public class FtvVideoLocal extends FtvVideo {

    /**
     * Unique serial default version id.
     */
    private static final long serialVersionUID = 2149636574185322904L;

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title     Local video title.
     * @param videoPath FtvVideo Local video path.
     */
    protected FtvVideoLocal(String title, String videoPath) {
        // Both constructors pass a null gio URL, so local videos never carry one.
        super(Type.LOCAL, title, videoPath, null);
    }

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title       Local video title.
     * @param videoPath   FtvVideo Local video path.
     * @param contentType FtvVideo content type.
     */
    protected FtvVideoLocal(String title, String videoPath, ContentType contentType) {
        // This variant stores the given content type, even null, without falling back to DEFAULT.
        super(Type.LOCAL, title, videoPath, contentType, null);
    }
}
