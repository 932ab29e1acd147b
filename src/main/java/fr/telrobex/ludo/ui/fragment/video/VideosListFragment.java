/*
 * Shows a hero's playlist in a vertical RecyclerView and keeps it in step with EventBus playlist,
 * error and position events. The first non-empty HeroPlaylistLoadedEvent, under a host other than
 * MainActivity, builds the adapter and layout manager once; update events then change that
 * adapter's contents. Every showList sets the divider decoration for the current orientation and
 * reattaches the adapter. onDestroyView drops the adapter, so a recreated view waits for the next
 * playlist load.
 */
package fr.telrobex.ludo.ui.fragment.video;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.playlist.HeroPlaylistLoadedEvent;
import fr.telrobex.ludo.event.playlist.SetPlayListItemPositionEvent;
import fr.telrobex.ludo.event.playlist.UpdateHeroPlaylisEvent;
import fr.telrobex.ludo.event.playlist.UpdateVideoItemEvent;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.ui.adapter.DividerVideoDecoration;
import fr.telrobex.ludo.ui.adapter.HeroVideosAdapter;
import fr.telrobex.ludo.util.HeroUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideosListFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;

    /**
     * Null until the first non-empty playlist arrives and again after onDestroyView; the update
     * and position handlers return early while it is null.
     */
    private HeroVideosAdapter mHeroPlayListsAdapter;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Records whether the divider is attached, so it is never added twice; reset with the view.
     */
    private boolean mHasItemDecoration = false;
    private DividerVideoDecoration mDividerItemDecoration;
    private Paint paint = new Paint();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation; onStart registers again only after onStop has unregistered,
        // because EventBus rejects a duplicate register.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_playlist, container, false);
        ButterKnife.bind(this, view);
        // The list starts hidden until a playlist or an error event shows it.
        hideList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, so after the view is recreated
        // setHeroEpisodesAdapter creates and attaches a new one.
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

    /**
     * PRIVATE ACTIVITY LIFECYLE
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    private void updateOrientation(Configuration configuration) {
        // The layout is only redone when there are items to show.
        if (mRecyclerView != null && mHeroPlayListsAdapter != null && mHeroPlayListsAdapter.getItemCount() > 0) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mDividerItemDecoration == null) {
                    mDividerItemDecoration = new DividerVideoDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider), false, false);
                }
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
            // Reattaching the adapter and layout manager rebuilds all row views, so the divider
            // change reaches every row.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.setAdapter(mHeroPlayListsAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mHeroPlayListsAdapter.notifyDataSetChanged();
        }
    }

    private void updateOrientation() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            updateOrientation(configuration);
        }
    }

    /**
     * EVENT BUS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeroPlaylistLoadedEvent heroPlaylistLoadedEvent) {
        // Ignored under MainActivity or when HeroUtils finds that the received hero differs from
        // the requested one.
        if ((getActivity() instanceof MainActivity)
                || !HeroUtils.areRequestedAndReceivedHeroesEqual(heroPlaylistLoadedEvent.getHero(), getActivity())) {
            return;
        }
        // An error changes nothing; with no error the list is shown even when the playlist is
        // empty.
        if (heroPlaylistLoadedEvent.getError() == null) {
            List<Video> videos = heroPlaylistLoadedEvent.getVideosList();
            if (videos != null && videos.size() > 0) {
                setHeroEpisodesAdapter(videos);
                mHeroPlayListsAdapter.notifyDataSetChanged();
            }
            showList();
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
        // Lists that arrive before an adapter exists are dropped.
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
        // The whole list is replaced before the single video is updated.
        mHeroPlayListsAdapter.setVideosList(updateVideoItemEvent.getVideosList());
        mHeroPlayListsAdapter.updateVideoItem(updateVideoItemEvent.getVideo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent errorEvent) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int errorType = errorEvent.getErrorType();
        // Logs every error type at verbose level before it is handled.
        Log.v(VideosListFragment.class.getSimpleName(), "ErrorEvent: " + errorType);
        switch (errorType) {
            // Type 2 hides the list only under HeroActivity; type 1 shows it only when items
            // exist; types 0 and 3 change nothing; any other value shows it.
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
        // When an adapter already exists the new list is not handed to it, so the caller's
        // notifyDataSetChanged only redraws the current data.
        if (mHeroPlayListsAdapter == null) {
            // The third argument is true only under MainActivity; HeroPlaylistLoadedEvent never
            // gets here under MainActivity, so it is false on that path.
            mHeroPlayListsAdapter = new HeroVideosAdapter(videosList, getActivity(), getActivity() instanceof MainActivity);
            mRecyclerView.setAdapter(mHeroPlayListsAdapter);
            mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            showList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetPlayListItemPositionEvent setPlayListItemPositionEvent) {
        if (mHeroPlayListsAdapter != null) {
            // Passes the position to the adapter; the event is dropped when there is no adapter
            // yet.
            mHeroPlayListsAdapter.setPlayListPosition(setPlayListItemPositionEvent.getPosition());
        }
    }

    /**
     * PRIVATE METHODS
     */
    private void showList() {
        // Showing also relays the list out for the current orientation; before an adapter exists
        // this only changes visibility.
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
}
