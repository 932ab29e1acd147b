package fr.telrobex.player.offline.download;

/**
 * Action and extra names for the broadcasts about offline video states. The values are a public
 * contract with receivers, so changing a string breaks receivers that match on it, including the
 * misspelled DONWLOAD action.
 */
public final class FtvOfflineBroadcast {

    /** Action for the pending video state. */
    public static final String ACTION_ON_PENDING = "fr.telrobex.player.offline.ACTION_ON_PENDING";

    /** Action for the started video state. */
    public static final String ACTION_ON_STARTED = "fr.telrobex.player.offline.ACTION_ON_STARTED";

    /** Action for the progress video state. */
    public static final String ACTION_ON_PROGRESS = "fr.telrobex.player.offline.ACTION_ON_PROGRESS";

    /** Action for the succeed video state. */
    public static final String ACTION_ON_SUCCEED = "fr.telrobex.player.offline.ACTION_ON_SUCCEED";

    /** Action for the paused video state. */
    public static final String ACTION_ON_PAUSED = "fr.telrobex.player.offline.ACTION_ON_PAUSED";

    /** Action for the resumed video state. */
    public static final String ACTION_ON_RESUMED = "fr.telrobex.player.offline.ACTION_ON_RESUMED";


    /** Action for the canceled video state. */
    public static final String ACTION_ON_CANCELED = "fr.telrobex.player.offline.ACTION_ON_CANCELED";

    /** Action for the deleted video state. */
    public static final String ACTION_ON_DELETED = "fr.telrobex.player.offline.ACTION_ON_DELETED";

    /** Action sent when a video cannot be deleted. */
    public static final String ACTION_ON_DELETE_ERROR = "fr.telrobex.player.offline.ACTION_ON_DELETE_ERROR";

    /** Action sent when a download error occured for a video. */
    public static final String ACTION_ON_DONWLOAD_ERROR = "fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR";

    /** Action used to read a video state. */
    public static final String ACTION_READ_STATE = "fr.telrobex.player.offline.ACTION_READ_STATE";

    /** Extra containing the video. */
    public static final String EXTRA_VIDEO = "fr.telrobex.player.offline.EXTRA_VIDEO";

    /** Extra containing the current state. */
    public static final String EXTRA_STATE = "fr.telrobex.player.offline.EXTRA_STATE";

    /** Extra containing a video id. */
    public static final String EXTRA_VIDEO_ID = "fr.telrobex.player.offline.EXTRA_VIDEO_ID";

    /** Extra containing the quality bandwidth. */
    public static final String EXTRA_QUALITY_BANDWIDTH = "fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH";

    /** Extra containing the download progress. */
    public static final String EXTRA_PROGRESS = "fr.telrobex.player.offline.EXTRA_PROGRESS";

    /** Extra containing the size. */
    public static final String EXTRA_SIZE = "fr.telrobex.player.offline.EXTRA_SIZE";

    /** Extra containing an error code. */
    public static final String EXTRA_ERROR_CODE = "fr.telrobex.player.offline.EXTRA_ERROR_CODE";

    /** Extra containing the exception. */
    public static final String EXTRA_EXCEPTION = "fr.telrobex.player.offline.EXTRA_EXCEPTION";
}
