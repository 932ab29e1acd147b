/*
 * Turns player broadcasts into calls on an EStatManager, which this receiver creates for itself. A
 * playlist-item start resets the manager and loads it with the item's URL or retrieved content.
 * The first real playback start then initialises the tag and sends the play event. Later pause,
 * resume, stop, seek and position events drive the same manager. Two flags hold state across
 * broadcasts. The local-video flag mutes media events for LOCAL and OFFLINE items. The retry-live
 * flag keeps the current tag session alive through a live retry until a stop or an error clears
 * it.
 */
package fr.telrobex.player.tracking.estat;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gio.Video;

public class EStatReceiver extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = "EStatReceiver";
    private final EStatManager mEStatManager;
    /**
     * Set only when the current item is LOCAL or OFFLINE. While it is true, every branch after the
     * error branch is skipped, so local playback sends no tracking events.
     */
    private boolean mIsPlayingLocalVideo;
    /**
     * Returned by getActionFilter, and each of these ten actions has its own branch in
     * onPlayerReceive.
     */
    private final String[] actionFilter = new String[]{
            "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
            "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
            "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
            "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
            "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
            "fr.telrobex.player.ACTION_CONTROL_EVENT",
            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
            "fr.telrobex.player.ACTION_RETRY_LIVE"
    };
    /**
     * While true, item-started and playing-started broadcasts are ignored, so a live retry keeps
     * the running session instead of resetting it and initialising it again. It is cleared only by
     * an error or by notifyStop.
     */
    private boolean bIsRetryLive = false;

    public EStatReceiver(Context context, FtvPlayerAttrs attrs) {
        super(context, attrs.playerUUID);
        mEStatManager = new EStatManager(context, attrs);
    }

    @Override
    public String[] getActionFilter() {
        return actionFilter;
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        try {
            if (mEStatManager == null) {
                throw new NullPointerException("Cannot notify, eStatManager is null.");
            }

            String action = intent.getAction();

            // Retry, item start and error are tested before the ad and local filter, so they apply
            // even when the media is an ad or a local video.
            if ("fr.telrobex.player.ACTION_RETRY_LIVE".equals(action)) {
                bIsRetryLive = true;
            } else if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED".equals(action) && !bIsRetryLive) {
                // A new video is about to be played
                mEStatManager.reset();
                // Cleared before the switch so that a tracked item coming after a local one is
                // tracked again. If the item or its video is null, the flag stays false and the
                // manager stays reset.
                mIsPlayingLocalVideo = false;

                PlaylistItem playlistItem = (PlaylistItem) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM");
                if (playlistItem != null && playlistItem.ftvVideo != null) {
                    switch (playlistItem.ftvVideo.type) {
                        case PATH:
                            String path = playlistItem.ftvVideo.value;
                            mEStatManager.setVideoUrl(playlistItem.ftvVideo, path);
                            // For a PATH the live flag comes from the URL itself. For an ID it
                            // comes from the retrieved Video.
                            mEStatManager.setIsPlayingLiveVideo(VideoLiveUtil.isVideoLiveFromPath(path));
                            break;

                        case ID:
                            mEStatManager.setRetrievedContent(playlistItem.ftvVideo, playlistItem.getInfoOeuvre());

                            Video video = playlistItem.getVideo();
                            mEStatManager.setRetrievedVideo(video);
                            mEStatManager.setIsPlayingLiveVideo(VideoLiveUtil.isVideoLiveFromGio(video));
                            break;
                        case LOCAL:
                        case OFFLINE:
                            mIsPlayingLocalVideo = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                // Stop video due to error
                mEStatManager.notifyStopped();

                // Reset data to get them from the new content
                mEStatManager.reset();
                bIsRetryLive = false;
            } else if (!mIsPlayingLocalVideo && !intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false)) {
                // Event for a non-ad media
                if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action) && !bIsRetryLive) {
                    // Video has really started

                    // Initialize the eStat tag
                    int mediaDuration = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0);
                    // The duration is stored before the tag is initialised. A missing extra passes
                    // 0.
                    mEStatManager.setMediaDurationSec(mediaDuration);
                    mEStatManager.initEStatTag();

                    // Send play event
                    int startPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    // A start position of 42 calls notifyNewVideoPlaying(42). A position of 0, or
                    // a missing extra, uses the overload without a position.
                    if (startPosition > 0) {
                        mEStatManager.notifyNewVideoPlaying(startPosition);
                    } else {
                        mEStatManager.notifyNewVideoPlaying();
                    }

                    // When playback started without play-when-ready, a pause follows the play
                    // event at once. A missing extra defaults to true, so no pause is sent.
                    if (!intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", true)) {
                        mEStatManager.notifyPaused();
                    }

                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
                    mEStatManager.notifyStopped();
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED".equals(action)) {
                    mEStatManager.notifyPlaying();
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED".equals(action)) {
                    // A missing cause defaults to a user pause and is sent as an ordinary pause.
                    int pauseCauseBy = intent.getIntExtra(
                            "fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY",
                            PauseCauseBy.UserActionPause.broadcastValue);
                    // A pause caused by the activity pausing is reported as a stop with its
                    // position, and it also clears the retry-live flag.
                    if (pauseCauseBy == PauseCauseBy.ActivityIsPaused.broadcastValue) {
                        // Stop Estat when app is minimized
                        notifyStop(intent);
                    } else {
                        mEStatManager.notifyPaused();
                    }
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
                    notifyStop(intent);
                } else if ("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED".equals(action)) {
                    int currentPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    // The position is only stored; no event is sent.
                    mEStatManager.setCurrentPositionSec(currentPosition);
                } else if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
                    int key = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
                    // Only keys 6 and 7 are handled. Key 7 resumes at the seek target, or at 0 if
                    // the extra is missing. Any other key, including the default -1, is ignored.
                    switch (key) {
                        case 6: // seek start
                            mEStatManager.notifyPaused();
                            break;
                        case 7: // seek stop
                            int seekToPositionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                            mEStatManager.notifyPlaying(seekToPositionSec);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged as a warning and swallowed, such as a failed cast of the
            // serialized item or an error thrown by the manager. The broadcast is then simply not
            // tracked.
            Log.w(LOG_TAG, "Error when notifying estat manager.", ex);
        }
    }

    /**
     * Shared by the stop action and the activity-pause case. The position defaults to 0 when the
     * extra is missing.
     */
    private void notifyStop(Intent intent) {
        int position = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
        mEStatManager.notifyStopped(position);
        bIsRetryLive = false;
    }
}
