/*
 * RecyclerView adapter for a video playlist that tracks one current row and reports taps on the
 * EventBus as VideoPlaylistClickedEvent. Each bind loads the thumbnail from a local file when the
 * network is down, or from the configured URL otherwise. It shows offline or online texts
 * depending on the constructor flag, and highlights a row only when it is the current position and
 * its video state is 0. The owner can move the highlight with setPlayListPosition or redraw single
 * rows with updateVideoItem.
 */
package fr.telrobex.ludo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.playlist.VideoPlaylistClickedEvent;
import fr.telrobex.ludo.manager.LudoConfigManager;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.model.OfflineVideo;
import fr.telrobex.ludo.util.VideoUtils;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HeroVideosAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private List<Video> mVideosPlayLists = new ArrayList<>();
    /**
     * Index of the highlighted row, starting at the first item; a row with a non-zero state is
     * never drawn as selected even at this index.
     */
    private int mCurrentPosition = 0;
    protected LayoutInflater mInflater;
    private Context mContext;
    private final boolean mIsOfflineContext;

    @DebugLog public HeroVideosAdapter(List<Video> list, Context context, boolean isOffline) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mVideosPlayLists = list;
        mIsOfflineContext = isOffline;
    }

    @DebugLog private String getVideoThumbnailUrl(Video video) {
        return video != null && video.thumbnail != null ? LudoConfigManager.with(mContext).getVideoImageURL(video) : null;
    }

    /**
     * Drops the context, list and inflater without notifying the RecyclerView; getItemCount
     * returns 0 afterwards.
     */
    public void clear() {
        mContext = null;
        mVideosPlayLists = null;
        mInflater = null;
    }

    public void updateVideosList(List<Video> list) {
        mVideosPlayLists = list;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list without any notify call, so the caller must trigger the redraw.
     */
    public void setVideosList(List<Video> list) {
        mVideosPlayLists = list;
    }

    @Override public int getItemCount() {
        return mVideosPlayLists == null ? 0 : mVideosPlayLists.size();
    }

    @Override public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false);
        return VideoViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final Video video = mVideosPlayLists.get(position);
        holder.setVideoId(video.identity);
        setEpisodePlaylistItemImage(holder, video);
        boolean isValid = isVideoValid(video);
        setEpisodePlaylistItemBackground(holder, position, isValid);
        if (mIsOfflineContext) {
            holder.bindOfflineTexts(VideoUtils.getHeroName(video), VideoUtils.getVideoTitle(video), VideoUtils.getVideoDate(video));
        } else {
            holder.bind(VideoUtils.getVideoTitle(video), VideoUtils.getVideoSeason(video), VideoUtils.getVideoDate(video));
        }
        holder.setState(video.getState());
        if (video instanceof OfflineVideo) {
            holder.setProgress(video.getState(), ((OfflineVideo)video).getProgress());
        }

        // The listener keeps the position from bind time; because every change calls
        // notifyDataSetChanged, rows are rebound and get fresh positions.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping another row always posts the event, but the highlight moves only if that
                // video's state is 0. Tapping the current row posts again only when its video is
                // not valid. Example: current 2, tap row 5 with state 0: event posted, current
                // becomes 5, all rows redraw.
                if(position != mCurrentPosition)  {
                    EventBus.getDefault().post(new VideoPlaylistClickedEvent(position, video));
                    if (HeroVideosAdapter.this.isVideoValid(video)) {
                        HeroVideosAdapter.this.mCurrentPosition = position;
                    }
                    HeroVideosAdapter.this.notifyDataSetChanged();
                } else if (!HeroVideosAdapter.this.isVideoValid(video)) {
                    EventBus.getDefault().post(new VideoPlaylistClickedEvent(position, video));
                }
            }
        });
    }

    /**
     * Only state 0 counts as valid; it decides both the highlight and the click rules.
     */
    private boolean isVideoValid(Video video) {
        return video.getState() == 0;
    }

    private void setEpisodePlaylistItemBackground(VideoViewHolder holder, int position, boolean isValid) {
        holder.isSelected((isValid && position == mCurrentPosition));
    }

    private void setEpisodePlaylistItemImage(VideoViewHolder holder, Video video) {
        if(video == null) {
            return;
        }
        // Offline, video.thumbnail is read as a local file path. If the file is missing, the image
        // view keeps whatever it showed before. Any exception is sent to Crashlytics instead of
        // being thrown.
        if (!LudoNetworkManager.isNetworkAvailable()) {
            try {
                File image = new File(video.thumbnail);
                if (image.exists()) {
                    Glide.with(mContext).load(image).into(holder.getEpisodeImage());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            // Online, a null, empty or malformed URL shows the placeholder drawable instead.
            String imageURL = getVideoThumbnailUrl(video);
            if (!TextUtils.isEmpty(imageURL) && URLUtil.isValidUrl(imageURL)) {
                Glide.with(mContext).load(imageURL).into(holder.getEpisodeImage());
            } else {
                holder.getEpisodeImage().setImageResource(R.drawable.video_placeholder);
            }
        }
    }

    /**
     * Ids equal positions, so an id follows the slot, not the video.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike setPlayListPosition, this does not redraw any row.
     */
    public void setPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * Redraws all rows only when the position really changes.
     */
    public void setPlayListPosition(int position) {
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by identity and notifies every matching row, because the loop does not stop at the
     * first hit.
     */
    public void updateVideoItem(Video video) {
        if (mVideosPlayLists != null) {
            for(int i = 0; i < mVideosPlayLists.size(); i++) {
                final Video aVideo = mVideosPlayLists.get(i);
                if (aVideo.identity.equals(video.identity)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns null both when there is no list and when the position is out of range, because any
     * exception from get is caught.
     */
    public Video getVideo(int position) {
        Video video;
        if (mVideosPlayLists != null) {
            try {
                video = mVideosPlayLists.get(position);
            } catch (Exception e) {
                video = null;
            }

        } else {
            video = null;
        }

        return video;
    }
}
