package fr.telrobex.player.core.playlist;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.FtvPlaylistException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.scheduler.Scheduler;
import fr.telrobex.player.util.AdCappingUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Class is to handle ad and video items to play.
 * It contains an internal list which contains all that must be played and provide a way to play consistently all of them.
 * It uses a {@link Scheduler} to prepare all content to read one by one.
 */
public class PlaylistController {

    private static final String LOG_TAG = "PlaylistController";

    /**
     * Context used by the controller
     */
    private final Context mContext;

    /**
     * The Scheduler which manages the poll preparation of every {@link FtvVideo} in current {@link PlaylistController}.
     */
    private Scheduler mScheduler;

    /**
     * If current playlist is started, meaning has started to play at least one item.
     */
    private boolean mPlaylistStarted;

    /**
     * List of {@link FtvVideo} scheduled to be played
     */
    private final List<PlaylistItem> mPlaylist;

    /**
     * Current index of the {@link FtvVideo} to play in {@link PlaylistController#mPlaylist}
     * It will be evoluate each time {@link PlaylistController#goToNextMedia} is called.
     */
    private int mItemIndex;

    private final FtvPlayerAttrs mAttributes;
    private final FtvPlayerBroadcaster mBroadcaster;

    /**
     * Callback to use to get the status of the poll preparation action.
     */
    public abstract static class Callback {
        public abstract void onReady(Media media, long entryExpirationTimeMs);

        public abstract void onError(FtvPlaylistException exception);
    }

    public PlaylistController(Context context, FtvPlayerAttrs attributes, FtvPlayerBroadcaster broadcaster) {
        mContext = context;
        mAttributes = attributes;
        mBroadcaster = broadcaster;
        mScheduler = new Scheduler.Builder(mContext, mAttributes, mBroadcaster).build();
        mPlaylist = new ArrayList<>();
        mItemIndex = -1;
        mPlaylistStarted = false;
    }

    /**
     * Method is to add one or many {@link FtvVideo} to the played playlist.
     *
     * @param ftvVideo one or many {@link FtvVideo} to append to the current {@link PlaylistController}
     */
    public void push(FtvVideo... ftvVideo) {
        if (ftvVideo != null) {
            Log.v(LOG_TAG, "Push " + ftvVideo.length + " new video in playlist.");
            for (FtvVideo item : ftvVideo) {
                mPlaylist.add(new PlaylistItem(item));
            }
        }
    }

    /**
     * Method is to reset the index of the {@link PlaylistController} and
     * set is as the {@link FtvVideo} to play at next read.
     *
     * @param targetedIndex index to reset to
     */
    public void reset(int targetedIndex) {
        Log.v(LOG_TAG, "Reset index of the playlist.");
        // The index is set to -1 first, so an out-of-range target, and also a target of 0, leave
        // the playlist "not started"; the next goToNextMedia then moves it to 0.
        mItemIndex = -1;

        // A target of 0 is excluded by the strict check and falls back to -1, which lands on the
        // same item once goToNextMedia steps forward.
        if (targetedIndex > 0 && targetedIndex < mPlaylist.size()) {
            mItemIndex = targetedIndex;
        }

        mPlaylistStarted = false;
        // Every item's media index is cleared too, so a replayed item starts again from its first
        // preroll rather than from where it stopped.
        for (PlaylistItem item : mPlaylist) {
            item.indexRAZ();
        }
    }

    /**
     * Remove all entry in current PlaylistController
     */
    public void flush() {
        // Reset happens before clear so the index and started flag are back to their initial state
        // while the items still exist to be reset.
        reset(0);
        Log.v(LOG_TAG, "Flush the content of the playlist.");
        mPlaylist.clear();
    }

    /**
     * Method is to get the array of {@link FtvVideo} stored in playlist,
     *
     * @return array of {@link FtvVideo} stored in current {@link PlaylistController}.
     */
    public List<FtvVideo> getVideos() {
        List<FtvVideo> result = new ArrayList<>();
        for (PlaylistItem item : mPlaylist) {
            result.add(item.ftvVideo);
        }
        return result;
    }

    /**
     * Method is to get media's to read in {@link PlaylistController} and
     * step one unity to the index read in playlist.
     *
     * @param callback used to send result
     */
    public void goToNextMedia(Callback callback) {
        Log.v(LOG_TAG, "Go to Next Media to play in playlist (size:" + mPlaylist.size() + ", index:" + mItemIndex + ").");

        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }

        try {
            if (mPlaylist.isEmpty()) {
                callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.Empty));
            } else {
                // An index of -1 means nothing has been read yet; it is moved to 0 so the first
                // item is prepared instead of being skipped.
                if (mItemIndex <= -1) {
                    mItemIndex++;
                }

                PlaylistItem currentItem = getCurrentItem();

                // Prepare next item to read
                if (currentItem.isCurrentLastMedia()) {
                    // At the last item with nothing left, HasNoMoreItem is reported and the index
                    // stays where it is, so a later call reports the same thing.
                    if (mItemIndex + 1 >= mPlaylist.size()) {
                        callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.HasNoMoreItem));
                        return;
                    }
                    mItemIndex++;
                    currentItem = getCurrentItem();
                    // The newly entered item is rewound so its reading starts from its first media
                    // even if it was read before.
                    currentItem.indexRAZ();
                }

                mScheduler.prepare(currentItem, new Scheduler.PrepareCallback() {
                    @Override
                    public void onPrepared(PlaylistItem preparedItem) {
                        // goToNextMedia advances the item's media index, unlike getNextMedia used
                        // by the prepare path; when it returns null the callback is never called.
                        Media nextMedia = preparedItem.goToNextMedia();
                        if (nextMedia != null) {
                            callback.onReady(nextMedia, preparedItem.getExpirationTimeMsForMedia(nextMedia));
                        }
                    }

                    @Override
                    public void onError(FtvVideo ftvVideo, FtvPlayerException exception) {
                        callback.onError(new FtvPlaylistException(ftvVideo, exception));
                    }
                });
            }
        } catch (Exception exception) {
            // Any failure, including a null item from getCurrentItem, is reported through the
            // callback rather than thrown, so callers only need to handle onError.
            callback.onError(new FtvPlaylistException(null, new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, exception, "Impossible to go to next item in playlist.")));
        }
    }

    /**
     * Provide FtvVideo content according to it position
     *
     * @param playlistPosition playlist position of target item
     * @param callback         used to send result
     */
    public void goToItemAtPosition(int playlistPosition, Callback callback) {
        Log.v(LOG_TAG, "Go to playlist item at position " + playlistPosition + " to play in playlist (size:" + mPlaylist.size() + ").");

        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }

        try {
            if (mPlaylist.isEmpty()) {
                callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.Empty));
                return;
            }

            // Reset medias index
            final PlaylistItem item = mPlaylist.get(playlistPosition);
            item.indexRAZ();
            // The index is set to the target and the item rewound, so goToNextMedia reads its
            // first media: the rewound item's media index is -1, so isCurrentLastMedia is false
            // and no move to the next item happens.
            mItemIndex = playlistPosition;

            // Prepare next Media to play
            goToNextMedia(callback);

        } catch (IndexOutOfBoundsException indexException) {
            callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.PositionUnknown));

        } catch (Exception exception) {
            callback.onError(new FtvPlaylistException(null, new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, exception, "Impossible to get item in playlist at position : " + playlistPosition)));
        }
    }

    /**
     * Return the index of current item
     */
    public int getCurrentItemIndex() {
        return mItemIndex;
    }

    /**
     * Getter to return the index position of the video in playlist.
     *
     * @param video video to look for
     * @return index position of given video in playlist, 0 if not found.
     */
    public int getItemPosition(FtvVideo video) {
        if (video != null && mPlaylist.size() > 0) {
            for (int i = 0; i < mPlaylist.size(); i++) {
                // Items are matched by uniqueId, so with duplicates the first match wins.
                if (mPlaylist.get(i).ftvVideo.uniqueId.equals(video.uniqueId)) {
                    return i;
                }
            }
        }
        // Returning 0 when nothing is found cannot be told apart from a match on the first item.
        return 0;
    }

    /**
     * Return current {@link PlaylistItem}
     */
    public PlaylistItem getCurrentItem() {
        // Returns null both before the first read (index -1) and after a flush, so callers must
        // check for null.
        if (mItemIndex > -1 && mItemIndex < mPlaylist.size()) {
            return mPlaylist.get(mItemIndex);
        } else {
            return null;
        }
    }

    /**
     * Getter to get in second the ad duration
     *
     * @param ad             to get duration
     * @param elapsedTimeSec current Ad Countdown position in Ad
     */
    public int getAdCountdownDurationSec(Media ad, int elapsedTimeSec) {
        // Non-ad media and a missing current item give 0 seconds.
        if (ad.isAd() && mItemIndex > -1 && mItemIndex < mPlaylist.size()) {
            return mPlaylist.get(mItemIndex).getAdCountdownDurationSec(ad, elapsedTimeSec);
        } else {
            return 0;
        }
    }

    /**
     * Method is to get an item an position and reset it.
     * The {@link PlaylistController#mItemIndex} will not be incremented
     * and error {@link Callback} will contain an error at start of this method,
     * or if position is unknown.
     *
     * @param playlistPosition position in Playlist to read
     * @param callback         called to send result
     */
    public void prepareAndResetItemAtPosition(int playlistPosition, Callback callback) {
        Log.v(LOG_TAG, "Prepare and reset playlist item at position " + playlistPosition + " (size:" + mPlaylist.size() + ").");

        // Unlike goToItemAtPosition, the controller's item index is not moved, so this only
        // prepares the item's first media ahead of time.
        try {
            if (mPlaylist.isEmpty()) {
                callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.Empty));
                return;
            }

            // Reset medias index
            final PlaylistItem item = mPlaylist.get(playlistPosition);
            item.indexRAZ();

            // Prepare Next Media to play
            prepareNextMediaInItem(item, callback);

        } catch (IndexOutOfBoundsException indexException) {
            callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.PositionUnknown));

        } catch (Exception exception) {
            callback.onError(new FtvPlaylistException(null, new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, exception, "Impossible to get item in playlist at position : " + playlistPosition)));
        }
    }

    /**
     * Method is to notify that a {@link Media} starts to play.
     *
     * @param media which has started to play.
     */
    public void onMediaStartPlaying(Media media) {
        Log.v(LOG_TAG, "On Media Start Playing: " + media);

        final PlaylistItem currentItem = getCurrentItem();

        if (currentItem != null && currentItem.getMedias().contains(media)) {

            // The playlist-started event is sent once, only when the first media played belongs to
            // item 0; starting from another index never sends it.
            if (!mPlaylistStarted && mItemIndex == 0) {
                mBroadcaster.sendPlaylistStarted();
                mPlaylistStarted = true;
            }

            Log.v(LOG_TAG, ".. isFirstMedia : " + currentItem.isFirstMedia(media));
            // Item start and title updates are sent on the first non-skipped media, so they fire
            // once per item even when prerolls play first.
            if (currentItem.isFirstMedia(media)) {
                mBroadcaster.sendPlayerVideoTitleUpdate(currentItem.ftvVideo.getTitle());
                mBroadcaster.sendPlaylistItemStarted(mItemIndex, currentItem, mPlaylist.size());
            }

            // A one-shot "ads disabled" setting is turned back to ads = 1 as soon as real content
            // starts.
            if (!media.isAd() && mAttributes.isAdsDisabledOnce()) {
                mAttributes.ads = 1;
            }
        }
    }

    /**
     * On Almost complete we need to "prepare" the next Media from playlist
     * so that the player start reading the next Media immediately after the current one has been read
     *
     * @param media                      to read in playlist
     * @param nextMediaPreparedCallback callback to send result
     */
    public void onMediaAlmostComplete(Media media, final Callback nextMediaPreparedCallback) {
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    prepareNextMedia(nextMediaPreparedCallback);
                }
            };

            final PlaylistItem currentItem = getCurrentItem();
            // Only the item's final non-ad media waits on the scheduler before the next item is
            // prepared; any other media prepares the next one at once.
            if (!media.isAd() && currentItem != null && currentItem.isLastMedia(media)) {
                mScheduler.onItemContentAlmostComplete(currentItem, runnable);
            } else {
                runnable.run();
            }
        } catch (Exception exception) {
            Log.w(LOG_TAG, "Error when excuting onMediaAlmostComplete method.", exception);
        }
    }

    /**
     * Method is to notify that a {@link Media} is ending (almost completed) to play.
     *
     * @param media which is ending to play.
     */
    public void onMediaEnding(Media media) {
        PlaylistItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.getMedias().contains(media)) {
            // Ad capping is recorded once the last preroll ends, and a one-shot "ads enabled"
            // setting is turned to ads = 4.
            if (media.isAd() && currentItem.isLastAdPreroll(media)) {
                AdCappingUtil.recordLastAdPlayed(mContext);
                if (mAttributes.isAdsEnabledOnce()) {
                    mAttributes.ads = 4;
                }
            }

            if (currentItem.isLastMedia(media)) {
                mBroadcaster.sendPlaylistItemCompleted(mItemIndex, currentItem, mPlaylist.size());

                // Completion of the whole playlist is only sent when the finished item is the last
                // one; mPlaylistStarted is cleared so a replay sends the started event again.
                if (mItemIndex == mPlaylist.size() - 1) {
                    mBroadcaster.sendPlaylistCompleted();
                    mPlaylistStarted = false;
                }
            }
        }
    }


    /**
     * Method is to prepare the next {@link Media} to read,
     * moving on to the next item when the current one has been fully read.
     * The current index is not changed.
     *
     * @param callback is to manage the response.
     */
    protected void prepareNextMedia(Callback callback) {
        Log.v(LOG_TAG, "Prepare Next Media to play in playlist (size:" + mPlaylist.size() + ", index:" + mItemIndex + ").");

        // Works on a copy of the index, so preparing ahead never changes which item is current.
        int targetedIndex = mItemIndex;
        if (targetedIndex <= -1) {
            targetedIndex++;
        }

        // Unlike goToNextMedia, an empty playlist throws here instead of reporting Empty through
        // the callback.
        PlaylistItem item = mPlaylist.get(targetedIndex);

        // Prepare next item to read
        if (item.isCurrentLastMedia()) {
            targetedIndex++;
            if (targetedIndex >= mPlaylist.size()) {
                callback.onError(new FtvPlaylistException(item.ftvVideo, FtvPlaylistException.PlaylistError.HasNoMoreItem));
                return;
            }
            item = mPlaylist.get(targetedIndex);
            item.indexRAZ();
        }

        // Prepare Next Media to play
        prepareNextMediaInItem(item, callback);
    }

    /**
     * Method is to prepare the next {@link Media} to read in the given item,
     * without changing its current media index.
     *
     * @param item     is the {@link PlaylistItem} to prepare
     * @param callback is to manage the response.
     */
    private void prepareNextMediaInItem(PlaylistItem item, Callback callback) {
        Log.v(LOG_TAG, "Prepare Next Media in item : " + item.ftvVideo);

        try {
            // is playlist Empty ?
            if (mPlaylist.isEmpty()) {
                callback.onError(new FtvPlaylistException(null, FtvPlaylistException.PlaylistError.Empty));
                return;
            }

            mScheduler.prepare(item, new Scheduler.PrepareCallback() {
                @Override
                public void onPrepared(PlaylistItem preparedItem) {
                    // getNextMedia peeks without moving the item's media index; for an item not
                    // yet entered this is its media at index 0.
                    Media nextMedia = preparedItem.getNextMedia();
                    if (nextMedia != null) {
                        callback.onReady(nextMedia, preparedItem.getExpirationTimeMsForMedia(nextMedia));
                    }
                }

                @Override
                public void onError(FtvVideo ftvVideo, FtvPlayerException exception) {
                    callback.onError(new FtvPlaylistException(ftvVideo, exception));
                }
            });

        } catch (Exception exception) {
            callback.onError(new FtvPlaylistException(null, new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, exception, "Impossible to prepared next media in playlist.")));
        }
    }

    /**
     * Destroys the {@link Scheduler}  of current {@link PlaylistController}.
     *
     * @param shouldClearScheduler is if the scheduler should be set to null
     */
    public void release(boolean shouldClearScheduler) {
        // flush still runs when the scheduler is null; with shouldClearScheduler set, later
        // prepare calls fail until setScheduler is called.
        if (mScheduler != null) {
            mScheduler.release();
            if (shouldClearScheduler) {
                mScheduler = null;
            }
        }

        flush();
    }

    /**
     * Setter.
     *
     * @param scheduler {@link Scheduler} to use
     */
    protected void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

}
