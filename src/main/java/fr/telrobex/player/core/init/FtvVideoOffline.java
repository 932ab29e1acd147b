package fr.telrobex.player.core.init;

import android.content.Context;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.Date;

/**
 * <pre>
 *  Ftv Video with local manifest path.
 *
 *  To use for offline video content.
 *  Requires local downloaded manifest and content blob.
 * </pre>
 */
public abstract class FtvVideoOffline extends FtvVideo {

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title     Local video title.
     * @param videoPath FtvVideo Local video path.
     */
    protected FtvVideoOffline(String title, String videoPath) {
        // The stored value is the constructor path; the path actually played is whatever
        // getLocalPath returns, which may differ from value.
        super(Type.OFFLINE, title, videoPath, null);
    }

    /**
     * Create a new FtvVideo with specified type and value.
     *
     * @param title       Local video title.
     * @param videoPath   FtvVideo Local video path.
     * @param contentType FtvVideo content type.
     */
    protected FtvVideoOffline(String title, String videoPath, ContentType contentType) {
        // Gio URL is always null for offline videos, whichever constructor is used.
        super(Type.OFFLINE, title, videoPath, contentType, null);
    }

    /**
     * Called when the video is being prepared.
     *
     * @param context Context
     */
    public abstract void onPrepare(Context context);

    /**
     * Called when the video is finished with.
     *
     * @param context Context
     */
    public abstract void onFinish(Context context);

    /**
     * Called to get the local path to play.
     *
     * @param context Context
     * @return Local path to play
     */
    public abstract String getLocalPath(Context context);

    /**
     * Get the expire date of the offline video.
     *
     * @return Expire date
     */
    public abstract Date getExpireDate();

    /**
     * Called to get the {@link InfoOeuvre} of the video.
     *
     * @param context Context
     * @return {@link InfoOeuvre} of the video
     */
    public abstract InfoOeuvre getInfos(Context context);
}
