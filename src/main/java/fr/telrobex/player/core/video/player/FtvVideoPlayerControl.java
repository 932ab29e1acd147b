/*
 * Wraps an IFtvVideoPlayer's MediaPlayerControl so that play, pause, seek, stop and position
 * queries catch IllegalStateException, log it and fall back to 0, false or no action. Play, pause,
 * stop and seek results are announced through FtvPlayerBroadcaster for the media and player UUID
 * given at construction. An inner broadcast receiver, active between register() and unregister(),
 * listens for state-changed and control-event intents, remembers the last reported playing flag
 * and turns control events into calls on this class's own methods. start() and reStartAfterSeek()
 * register that receiver themselves, and stop() unregisters it after releasing the player.
 */
package fr.telrobex.player.core.video.player;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;

public class FtvVideoPlayerControl {

    private static final String LOG_TAG = "FtvVideoPlayerControl";

    private final Context mContext;
    private final String mPlayerUUID;

    private final IFtvVideoPlayer mPlayer;

    private final Media mMedia;

    private final FtvPlayerBroadcastReceiver mBroadcastReceiver;

    public FtvVideoPlayerControl(Context context, String playerUUID, IFtvVideoPlayer player, Media media) {
        mContext = context;
        mPlayerUUID = playerUUID;
        mPlayer = player;

        mMedia = media;

        // Broadcast Receiver creation
        mBroadcastReceiver = new FtvPlayerBroadcastReceiver(mContext, mPlayerUUID) {
            // Mirrors isPlaying() of the last state-changed broadcast; since it starts false,
            // every control event is ignored until a state broadcast has reported playing.
            private boolean mPlayerStateIsPlaying = false;

            @Override
            public String[] getActionFilter() {
                return new String[]{
                        "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT"
                };
            }

            @Override
            public void onPlayerReceive(Context context, Intent data) {
                String action = data.getAction();

                if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {
                    // Only the playing flag of the received state is kept, and the early return
                    // keeps a state intent from ever reaching the control handling below.
                    FtvPlayerState state = (FtvPlayerState) data.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
                    mPlayerStateIsPlaying = state.isPlaying();
                    return;
                }

                // Control events are only handled while the player is playing
                if (!mPlayerStateIsPlaying) {
                    return;
                }

                if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
                    // A missing key yields -1, which matches no case and falls to default, so the
                    // event is ignored.
                    int player_ctrl_type = data.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
                    int seek_time = 0;
                    switch (player_ctrl_type) {
                        // Play
                        case 1:
                            start();
                            break;
                        // Pause
                        case 2:
                            pause();
                            break;
                        // Seek
                        case 7:
                            // The extra is in seconds and a missing one means 0; seekTo wants
                            // milliseconds, so 90 s becomes 90000 ms, while reStartAfterSeek takes
                            // the seconds value.
                            seek_time = data.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                            seekTo(seek_time * 1000);
                            reStartAfterSeek(seek_time);
                            break;
                        // Seek, only when no playlist index is given
                        case 8:
                            int playlist_index = data.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX", -1);
                            // -1 is the default for an absent index, so this seek only runs when
                            // the intent carries no playlist index; any other index leaves the
                            // event unhandled.
                            if (playlist_index == -1) {
                                seek_time = data.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                                // Pausing first means reStartAfterSeek sees the player as not
                                // playing, so it restarts playback and sends its position and
                                // resumed broadcasts.
                                if (isPlaying()) {
                                    pause();
                                }
                                seekTo(seek_time * 1000);
                                reStartAfterSeek(seek_time);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * @return The duration in milliseconds, or 0
     */
    public int getDuration() {
        // Only IllegalStateException is caught and turned into 0 after logging; any other
        // exception from the player reaches the caller.
        try {
            return mPlayer.getMediaPlayerControl().getDuration();
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
        return 0;
    }

    /**
     * @return the current position in milliseconds
     */
    public int getCurrentPosition() {
        try {
            return mPlayer.getMediaPlayerControl().getCurrentPosition();
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
        return 0;
    }

    /**
     * @return the current position in seconds
     */
    public int getCurrentPositionSec() {
        // Integer division drops the remainder, so 12345 ms gives 12.
        return getCurrentPosition() / 1000;
    }

    /**
     * Registers the broadcast receiver
     */
    public void register() {
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.register();
        }
    }

    /**
     * Unregisters the broadcast receiver
     */
    public void unregister() {
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister();
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer.getMediaPlayerControl().isPlaying();
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
        return false;
    }

    public void pause() {
        pause(PauseCauseBy.UserActionPause);
    }

    public void pause(PauseCauseBy cause) {
        try {
            // Pausing only when playing means a repeated pause sends no second paused broadcast.
            if (isPlaying()) {
                mPlayer.getMediaPlayerControl().pause();
                // The position is read after the pause; the last argument is false for
                // ActivityIsPaused and PlayerControlTaken and true for every other cause.
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendMediaIsPaused(mMedia, cause.broadcastValue, getCurrentPositionSec(), cause != PauseCauseBy.ActivityIsPaused && cause != PauseCauseBy.PlayerControlTaken);
            }
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
    }

    public void stop(StopCauseBy cause) {
        try {
            // The broadcast goes first, so its position is read before the player is stopped and
            // released; if a step throws IllegalStateException, the steps after it, including
            // unregister(), are skipped.
            FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendMediaIsStop(mMedia, cause.broadcastValue, getCurrentPositionSec(), cause != StopCauseBy.ActivityIsPaused && cause != StopCauseBy.PlayerControlTaken);
            mPlayer.stop();
            mPlayer.release();
            unregister();
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
    }

    public void seekTo(int position) {
        try {
            mPlayer.getMediaPlayerControl().seekTo(position);
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
    }

    public void start() {
        try {
            // Starting only when not playing keeps a repeated start from sending another resumed
            // broadcast, and the receiver is registered before playback begins.
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) {
                    mBroadcastReceiver.register();
                }
                mPlayer.getMediaPlayerControl().start();
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendMediaIsResumed(mMedia, getCurrentPositionSec());
            }
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
    }

    public void reStartAfterSeek(int seek_time) {
        try {
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) {
                    mBroadcastReceiver.register();
                }
                mPlayer.getMediaPlayerControl().start();

                // Broadcast the new position before reporting the media as resumed
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendMediaPositionUpdated(mMedia, seek_time*1000);
                // Both broadcasts use the requested seek_time rather than the player's position:
                // the update in milliseconds, the resumed event in seconds.
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendMediaIsResumed(mMedia, seek_time);
            }
        } catch (IllegalStateException ex) {
            Log.w(LOG_TAG, ex);
        }
    }
}
