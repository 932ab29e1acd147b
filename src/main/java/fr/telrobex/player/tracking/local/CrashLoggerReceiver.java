/*
 * Mirrors player lifecycle broadcasts into string key/value pairs pushed to an
 * OnCrashLoggerListener. Playlist start first clears all six keys, then writes the player version
 * and state. Later broadcasts overwrite the state key at each stage. They also record the video's
 * origin id or URL, the media URL and any error message. Each update is one onCustomKeyUpdate
 * call, and the listener is the only thing the receiver talks to.
 */
package fr.telrobex.player.tracking.local;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.logger.Log;

public class CrashLoggerReceiver extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = "CrashLoggerReceiver";
    /**
     * May be null. In that case every broadcast is ignored and resetData does nothing.
     */
    private final OnCrashLoggerListener mOnCrashLoggerListener;
    /**
     * Each of these nine actions has one branch in onPlayerReceive.
     */
    private final String[] actionFilter = new String[]{
            "fr.telrobex.player.ACTION_PLAYLIST_STARTED",
            "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
            "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED",
            "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED",
            "fr.telrobex.player.ACTION_MEDIA_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
            "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"
    };

    public CrashLoggerReceiver(Context context, String playerUUID, OnCrashLoggerListener onCrashLoggerListener) {
        super(context, playerUUID);
        mOnCrashLoggerListener = onCrashLoggerListener;
    }

    @Override
    public String[] getActionFilter() {
        return actionFilter;
    }

    @Override
    public void onPlayerReceive(Context context, Intent extras) {
        try {
            if (mOnCrashLoggerListener == null) return;

            String action = extras.getAction();

            if ("fr.telrobex.player.ACTION_PLAYLIST_STARTED".equals(action)) {
                // Clears all keys first so the origin, URL and error from an earlier playlist do
                // not carry over.
                resetData();
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVersion.key, "4.8.8");
                // The state key receives CREATED and then START_PLAYLIST back to back, so the last
                // value written is START_PLAYLIST.
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Created.value);
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.StartPlaylist.value);

            } else if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Setup.value);

                FtvVideo video = (FtvVideo) extras.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
                // Only ID and PATH record an origin. Other types leave both origin keys as they
                // were, which is empty after a playlist reset.
                if (video != null) {
                    switch (video.type) {
                        case ID:
                            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginId.key, video.value);
                            break;
                        case PATH:
                            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginUrl.key, video.value);
                            break;
                        default:
                            break;
                    }
                }
            } else if ("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.TokenRequestReceived.value);

            } else if ("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.AdRequestReceived.value);

            } else if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // to the listener as is.
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVideoUrl.key, extras.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH"));

            } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.PlaybackStarted.value);

            } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.PlaybackComplete.value);

            } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, PlayerState.Killed.value);

            } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                // As with the URL, a missing message reaches the listener as null.
                mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerErrorDetails.key, extras.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE"));

            }

        } catch (Exception ex) {
            // Exceptions are logged and swallowed, so the key update is lost but the broadcast
            // handling does not fail.
            Log.w(LOG_TAG, "Error when adding custom key to crash logger listener.", ex);
        }
    }

    /**
     * Writes an empty string under each of the six keys instead of removing them. It is public, so
     * callers can also clear the keys outside a playlist start.
     */
    public void resetData() {
        if (mOnCrashLoggerListener != null) {
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVersion.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerState.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginId.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerOriginUrl.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerErrorDetails.key, "");
            mOnCrashLoggerListener.onCustomKeyUpdate(Data.PlayerVideoUrl.key, "");
        }
    }

    /**
     * Maps each tracked field to the key name handed to the listener.
     */
    private enum Data {
        PlayerVersion("FTVP_VERSION"),
        PlayerState("FTVP_PLAYERSTATE"),
        PlayerOriginId("FTVP_ORIGINID"),
        PlayerOriginUrl("FTVP_ORIGINURL"),
        PlayerErrorDetails("FTVP_ERRORDETAILS"),
        PlayerVideoUrl("FTVP_VIDEOURL");

        public final String key;

        Data(String key) {
            this.key = key;
        }
    }

    /**
     * Values written under the FTVP_PLAYERSTATE key as the player moves through its stages.
     */
    private enum PlayerState {
        Created("CREATED"),
        Setup("SETUP"),
        TokenRequestReceived("TOKEN_REQUEST_RECEIVED"),
        AdRequestReceived("AD_REQUEST_RECEIVEDD"),
        StartPlaylist("START_PLAYLIST"),
        PlaybackStarted("PLAYBACK_STARTED"),
        PlaybackComplete("PLAYBACK_COMPLETE"),
        Killed("KILLED");

        public final String value;

        PlayerState(String value) {
            this.value = value;
        }
    }

    /**
     * Receives each pair. The value is an empty string after a reset, or null when a string extra
     * was missing.
     */
    public interface OnCrashLoggerListener {
        void onCustomKeyUpdate(String key, String value);
    }
}
