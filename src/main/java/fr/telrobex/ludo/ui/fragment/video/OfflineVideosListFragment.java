/*
 * Shows a vertical list of videos in a RecyclerView and keeps it in step with playlist,
 * offline-video, error and play-position events from the EventBus. The adapter and layout manager
 * are built by the first non-empty HeroPlaylistLoadedEvent or OfflineVideosLoadedEvent, and later
 * lists are handed to the same adapter. Every time the list is shown, the divider decoration is
 * set for the current orientation and the adapter is reattached. Under MainActivity, and for every
 * hero playlist, rows holding a valid OfflineVideo can be swiped left, which draws a delete
 * background and posts a RemoveOfflineVideoEvent. onDestroyView drops the adapter, so a recreated
 * view is rebuilt by the next load event.
 */
package fr.telrobex.ludo.ui.fragment.video;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.offline.ChangeOfflineEpisodePlaylistEvent;
import fr.telrobex.ludo.event.offline.RemoveOfflineVideoEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.ludo.event.playlist.HeroPlaylistLoadedEvent;
import fr.telrobex.ludo.event.playlist.OfflineVideosLoadedEvent;
import fr.telrobex.ludo.event.playlist.SetPlayListItemPositionEvent;
import fr.telrobex.ludo.event.playlist.UpdateHeroPlaylisEvent;
import fr.telrobex.ludo.event.playlist.UpdateVideoItemEvent;
import fr.telrobex.ludo.model.OfflineVideo;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.ui.adapter.DividerVideoDecoration;
import fr.telrobex.ludo.ui.adapter.HeroVideosAdapter;
import fr.telrobex.ludo.util.HeroUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineVideosListFragment extends Fragment {

    /**
     * Divisor that sizes the delete icon drawn during a swipe: one third of the row height.
     */
    private static final float THREE = 3f;

    /**
     * Created together with the adapter; null before the first non-empty list and after
     * onDestroyView.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Stays null until a non-empty list arrives; the update and position handlers do nothing while
     * it is null.
     */
    private HeroVideosAdapter mHeroPlayListsAdapter;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Records whether the divider is currently attached, so landscape layouts never add it twice;
     * it is reset in onDestroyView because a new RecyclerView starts with no decorations.
     */
    private boolean mHasItemDecoration = false;
    /**
     * Built on the first landscape layout and reused after that, including across view recreation.
     */
    private DividerVideoDecoration mDividerItemDecoration;

    /**
     * Reused by each swipe draw call, so frames do not create new Paint objects.
     */
    private Paint paint = new Paint();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers as soon as the fragment is created; onStart registers again only after onStop
        // has unregistered, because EventBus refuses to register the same subscriber twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_playlist, container, false);
        ButterKnife.bind(this, view);
        // The list stays hidden until a loaded list or an error event calls showList.
        hideList();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while the fragment is stopped are not delivered to it; onStart registers
        // it again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and layout manager lets the old view tree be released; the adapter
        // is dropped with the view, so setOfflineEpisodesAdapter on a recreated view creates and
        // attaches a new one.
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
            if (mHeroPlayListsAdapter != null) {
                mHeroPlayListsAdapter.clear();
                mHeroPlayListsAdapter = null;
            }
            mHasItemDecoration = false;
            mRecyclerView.setAdapter(null);
            if (mLayoutManager != null) {
                mRecyclerView.setLayoutManager(null);
                mLayoutManager = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //region private activity life cycle

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    private void updateOrientation(Configuration configuration) {
        // Nothing is relaid out while there is no adapter or it holds no items.
        if (mRecyclerView != null && mHeroPlayListsAdapter != null
                && mHeroPlayListsAdapter.getItemCount() > 0) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mDividerItemDecoration == null) {
                    mDividerItemDecoration = new DividerVideoDecoration(
                            ContextCompat.getDrawable(getActivity(), R.drawable.divider), false, false);
                }
                // The flag guard keeps repeated landscape layouts from stacking the same divider.
                if (!mHasItemDecoration) {
                    mRecyclerView.addItemDecoration(mDividerItemDecoration);
                    mHasItemDecoration = true;
                }
            } else {
                // Remove the Item Decoration
                if (mDividerItemDecoration != null && mHasItemDecoration) {
                    mRecyclerView.removeItemDecoration(mDividerItemDecoration);
                    mRecyclerView.invalidateItemDecorations();

                    mHasItemDecoration = false;
                }
            }
            // Detaching and reattaching the adapter and layout manager makes the RecyclerView
            // throw away and rebuild every row view, so the divider that was just added or removed
            // applies to all rows.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.setAdapter(mHeroPlayListsAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mHeroPlayListsAdapter.notifyDataSetChanged();
        }
    }

    private void updateOrientation() {
        // Reads the current resources configuration for callers such as showList that have no
        // Configuration of their own.
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            updateOrientation(configuration);
        }
    }

    //endregion

    //region EVENT BUS

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeroPlaylistLoadedEvent heroPlaylistLoadedEvent) {
        // Hero playlists are ignored under MainActivity, and also when HeroUtils finds that the
        // event's hero is not the one this activity requested.
        if ((getActivity() instanceof MainActivity)
                || !HeroUtils.areRequestedAndReceivedHeroesEqual(heroPlaylistLoadedEvent
                .getHero(), getActivity())) {
            return;
        }
        // An error leaves the list as it is; with no error the list is shown even when the
        // playlist is empty.
        if (heroPlaylistLoadedEvent.getError() == null) {
            List<Video> videos = heroPlaylistLoadedEvent.getVideosList();
            if (videos != null && videos.size() > 0) {
                setHeroEpisodesAdapter(videos);
                // The first non-empty playlist creates the adapter; later ones replace its list.
                mHeroPlayListsAdapter.notifyDataSetChanged();
            }
            showList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OfflineVideosLoadedEvent offlineVideosLoadedEvent) {
        // Offline lists are ignored under HeroActivity, which uses the hero playlist path instead.
        if (getActivity() instanceof HeroActivity) {
            return;
        }

        // A null or empty offline list leaves visibility unchanged, so a list that was never
        // loaded stays hidden.
        if (offlineVideosLoadedEvent.getError() == null) {
            List<Video> videos = offlineVideosLoadedEvent.getVideosList();
            if (videos != null && videos.size() > 0) {
                setOfflineEpisodesAdapter(videos);
                mHeroPlayListsAdapter.notifyDataSetChanged();
                showList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateHeroPlaylisEvent updateHeroPlaylisEvent) {
        if (getActivity() instanceof HeroActivity) {
            return;
        }
        // Ignored until an adapter exists.
        if (mHeroPlayListsAdapter == null) {
            return;
        }
        // The adapter's list is replaced, but visibility and layout are left as they were.
        mHeroPlayListsAdapter.updateVideosList(updateHeroPlaylisEvent.getVideosList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVideoItemEvent updateVideoItemEvent) {
        if (getActivity() instanceof HeroActivity) {
            return;
        }
        if (mHeroPlayListsAdapter == null) {
            return;
        }
        // The whole list is set before the single video is updated, so the item update runs
        // against the list from the same event.
        mHeroPlayListsAdapter.setVideosList(updateVideoItemEvent.getVideosList());
        mHeroPlayListsAdapter.updateVideoItem(updateVideoItemEvent.getVideo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent errorEvent) {
        // Error events are dropped while the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int errorType = errorEvent.getErrorType();
        switch (errorType) {
            // Error type 2 hides the list only under HeroActivity; type 1 shows it only when items
            // exist; types 0 and 3 are ignored; any other value shows it.
            case 2:
                if (getActivity() instanceof HeroActivity) {
                    hideList();
                }
                break;
            case 1:
                if (mHeroPlayListsAdapter != null && mHeroPlayListsAdapter.getItemCount() > 0) {
                    showList();
                }
                break;
            case 0:
            case 3:
                break;
            default:
                showList();
        }
    }

    private void setHeroEpisodesAdapter(List<Video> videosList) {
        // Creates the adapter only once; later calls give the existing adapter the new list.
        if (mHeroPlayListsAdapter == null) {
            // The third argument is true only when the host is MainActivity.
            mHeroPlayListsAdapter = new HeroVideosAdapter(videosList, getActivity(), getActivity
                    () instanceof MainActivity);
            mRecyclerView.setAdapter(mHeroPlayListsAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                    false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The hero path always attaches swipe handling, while the offline path attaches it
            // only under MainActivity.
            initSwipe();
            showList();
        } else {
            mHeroPlayListsAdapter.updateVideosList(videosList);
        }
    }

    private void setOfflineEpisodesAdapter(List<Video> videosList) {
        if (mHeroPlayListsAdapter == null) {
            mHeroPlayListsAdapter = new HeroVideosAdapter(videosList, getActivity(), getActivity
                    () instanceof MainActivity);
            mRecyclerView.setAdapter(mHeroPlayListsAdapter);
            // Change animations are switched off so that per-item updates redraw rows in place;
            // the cast assumes the item animator is a SimpleItemAnimator, which RecyclerView's
            // default animator is.
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations
                    (false);
            mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                    false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            if (getActivity() instanceof MainActivity) {
                initSwipe();
            }
            showList();
        } else {
            mHeroPlayListsAdapter.updateVideosList(videosList);
            // showList runs here as well, so the layout is refreshed when an existing adapter gets
            // a new list.
            showList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetPlayListItemPositionEvent playPlayListItemPositionEvent) {
        if (mHeroPlayListsAdapter != null) {
            // This event, ChangeOfflineEpisodePlaylistEvent and VideoPlayerPlayVideoEvent all pass
            // their position to the same adapter setter.
            mHeroPlayListsAdapter.setPlayListPosition(playPlayListItemPositionEvent.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeOfflineEpisodePlaylistEvent changeOfflineEpisodePlaylistEvent) {
        if (mHeroPlayListsAdapter != null) {
            mHeroPlayListsAdapter.setPlayListPosition(changeOfflineEpisodePlaylistEvent
                    .getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlayerPlayVideoEvent videoPlayerPlayVideoEvent) {
        if (mHeroPlayListsAdapter != null) {
            int videoPosition = videoPlayerPlayVideoEvent.getVideoPosition();
            mHeroPlayListsAdapter.setPlayListPosition(videoPosition);
        }
    }

    //endregion

    //region PRIVATE METHODS

    private void showList() {
        // Showing the list also relays it out for the current orientation, which reattaches the
        // adapter.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            // Update the list layout
            updateOrientation();
        }
    }

    private void hideList() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private boolean isVideoValid(Video video) {
        // A video counts as valid only when its state is 0; other states are never swipeable.
        return video.getState() == 0;
    }

    private void initSwipe() {
        // No drag directions and a left swipe only.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback
                (0, ItemTouchHelper.LEFT) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                Video video = mHeroPlayListsAdapter.getVideo(position);
                // Returning 0 makes the row not swipeable; that happens when there is no video, it
                // is not valid, or it is not an OfflineVideo.
                if (video != null && isVideoValid(video) && video instanceof OfflineVideo) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                } else {
                    return 0;
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder v1) {
                // Reordering is not supported.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                if (swipeDir == ItemTouchHelper.LEFT) {
                    int position = viewHolder.getAdapterPosition();
                    Video video = mHeroPlayListsAdapter.getVideo(position);
                    if (video != null) {
                        // The row is not removed here; removal is left to the subscriber of
                        // RemoveOfflineVideoEvent, which gets the video's identity.
                        EventBus.getDefault().post(new RemoveOfflineVideoEvent(video.identity));
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive)
            {

                // Custom drawing happens only while swiping; other action states fall through to
                // the default drawing.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // For a row 90 px high, width is 90 / 3 = 30 px.
                    float height = ((float) itemView.getBottom()) - itemView.getTop();
                    float width = height / THREE;

                    if (dX <= 0) {
                        float newRight = itemView.getRight();
                        // The background's left edge follows the finger: with right = 1080 and dX
                        // = -400, the background runs from 680 to 1080; once right + dX is no
                        // longer positive, it is clamped to the margin dimension.
                        if (itemView.getRight() + dX > 0) {
                            newRight = itemView.getRight() + dX;
                        } else {
                            // Swiped past the left edge: clamp the background to the margin
                            newRight = getResources().getDimension(R.dimen.margin);
                        }
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(newRight, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable
                                .ic_delete);
                        // With right = 1080 and width = 30, the icon fills x 1020 to 1050 and y
                        // top+30 to bottom-30: a 30 px square placed 30 px in from the right edge.
                        RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView
                                .getTop() + width, itemView.getRight() - width, itemView.getBottom()
                                - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // Called after the background is drawn, so the default translation slides the row
                // over the red area.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    //endregion
}
