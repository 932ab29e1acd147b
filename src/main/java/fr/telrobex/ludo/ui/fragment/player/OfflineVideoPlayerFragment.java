/*
 * Hosts the VideoPlayer view and connects it to the app's EventBus in both directions. Bus events
 * (playlist launch, play, pause, resume, jump, titles, network changes) drive the player. Player
 * broadcasts reach an FtvPlayerBroadcastReceiver and go back out on the bus as started, item
 * started or completed, error and fullscreen control events. Four fields carry state between these
 * paths: the current list position, the last error code, a sticky pause flag and whether a video
 * was ever set. onCreateView binds the views and hides the player, then onViewCreated builds the
 * receiver from the bound player and posts VideoPlayerReadyEvent; the receiver is registered in
 * onResume and unregistered in onPause.
 */
package fr.telrobex.ludo.ui.fragment.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;

import fr.telrobex.jeunesse.core.event.NetworkAvailabilityChangedEvent;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.util.Utils;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.action.HideBottomNavigationEvent;
import fr.telrobex.ludo.event.action.ShowBottomNavigationEvent;
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.offline.ChangeOfflineEpisodePlaylistEvent;
import fr.telrobex.ludo.event.offline.RemoveOfflineVideosEvent;
import fr.telrobex.ludo.event.offline.ShowDownloadMessageEvent;
import fr.telrobex.ludo.event.player.FtvVideoErrorEvent;
import fr.telrobex.ludo.event.player.PauseVideoPlayerEvent;
import fr.telrobex.ludo.event.player.PlayVideoIndexEvent;
import fr.telrobex.ludo.event.player.ResumeVideoPlayerEvent;
import fr.telrobex.ludo.event.player.SetOfflineVideoTitleEvent;
import fr.telrobex.ludo.event.player.SetVideoTitleEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemCompletedEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemStartedEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.ludo.event.player.VideoPlayerReadyEvent;
import fr.telrobex.ludo.event.player.VideoPlayerStartedEvent;
import fr.telrobex.ludo.event.playlist.ChangeEpisodePlaylistEvent;
import fr.telrobex.ludo.event.playlist.LaunchVideosPlaylistEvent;
import fr.telrobex.ludo.event.playlist.OfflineVideosLoadedEvent;
import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.manager.LudoHeroesManager;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.ui.player.VideoPlayer;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.ludo.util.UiUtils;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineVideoPlayerFragment extends Fragment {

    /**
     * Sentinel for mPlayerErrorCode meaning the last broadcast was a start, or that no error has
     * been seen yet.
     */
    private static final int PLAYER_NO_ERROR = -1;
    /**
     * Default for the next-index extra of an error broadcast. It has the same value as
     * PLAYER_NO_ERROR but a separate meaning: it marks that the player gave no next index.
     */
    private static final int PLAYER_ERROR_NO_NEXT_INDEX = -1;

    @BindView(R.id.ftv_player)
    VideoPlayer mPlayer;

    @BindView(R.id.player_layout)
    RelativeLayout mPlayerLayout;

    @BindView(R.id.video_hero_name)
    TextView mHeroNameTextView;

    @BindView(R.id.video_title)
    TextView mVideoTitleTextView;

    @BindView(R.id.texts)
    LinearLayout mVideoTexts;

    /**
     * List position reported when a video completes. playOfflineVideo sets it, and onVideoChanged
     * updates it only when the playlist holds more than one item.
     */
    private int mVideoPositionInTheList;
    /**
     * Reset by onPlayerStart and set by onPlayerError. When the network comes back, a value other
     * than PLAYER_NO_ERROR makes the player replay.
     */
    private int mPlayerErrorCode = PLAYER_NO_ERROR;
    /**
     * Sticky pause requested over the bus. onVideoChanged re-applies it whenever a new playlist
     * item starts, so advancing through a playlist does not resume playback.
     */
    private boolean mPlayerIsPaused = false;
    /**
     * Becomes true once a video list or a single video has been set. It gates showPlayer in the
     * default branch of the ErrorEvent handler.
     */
    private boolean mPlayerInitialised = false;
    /**
     * Built once by setupFtvPlayerBroadcastReceiver and keyed on the bound player's UUID.
     */
    private FtvPlayerBroadcastReceiver mFtvPlayerBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers as early as onCreate; onStop unregisters and onStart registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, view);

        // The player stays hidden until an OfflineVideosLoadedEvent or ErrorEvent shows it.
        hidePlayer();

        String heroId = getActivity().getIntent().getStringExtra("heroId");
        Hero hero = LudoHeroesManager.getInstance(FacebookSdk.getApplicationContext()).getSelectedHero();
        // The hero name is written only when the selected hero is the one named by the intent's
        // heroId extra and has a non-empty color.
        if (hero != null && hero.id.equals(heroId) && !TextUtils.isEmpty(hero.color)) {
            setHeroName(hero);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs mPlayer, which was bound in onCreateView, because the receiver is built from the
        // player's playerUUID.
        setupFtvPlayerBroadcastReceiver();
        super.onViewCreated(view, savedInstanceState);

        String heroId = getActivity().getIntent().getStringExtra("heroId");
        // Posted after the receiver is set up, and carries the intent's heroId.
        EventBus.getDefault().post(new VideoPlayerReadyEvent(heroId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPlayer != null) {
            // The receiver is unregistered here only while the player field is still bound;
            // afterwards mPlayer is cleared.
            mFtvPlayerBroadcastReceiver.unregister();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first onStart follows the registration made in onCreate, so it is guarded against
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the fragment receives no bus events, and fullscreen is turned off each
        // time it stops.
        EventBus.getDefault().unregister(this);
        if (mPlayer != null) {
            this.mPlayer.setFullScreen(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        // Ignored when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        int errorCode = event.getErrorType();
        Log.v(OfflineVideoPlayerFragment.class.getSimpleName(), "ErrorEvent: " + errorCode);
        // Codes 0, 3 and 4 do nothing, and code 2 hides the player only inside HeroActivity. Any
        // other code shows the player, but only once a video was set: for example, code 1 before
        // any setVideo changes nothing.
        switch (errorCode) {
            case 0:
                break;
            case 2:
                if (getActivity() instanceof HeroActivity) {
                    hidePlayer();
                }
                break;
            case 3:
            case 4:
                break;
            default:
                if (mPlayerInitialised) {
                    // Only show the player once a video has been set
                    showPlayer();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchVideosPlaylistEvent event) {
        FtvVideo[] ftvVideosList = event.getFtvVideosList();
        // A null or empty list is ignored and the current video is kept. reinit runs before
        // setVideo so the player starts the new list from a reset state.
        if (ftvVideosList != null && ftvVideosList.length > 0) {
            mPlayer.reinit();
            mPlayer.setVideo(event.getFtvVideosList());
            mPlayerInitialised = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OfflineVideosLoadedEvent event) {
        // A load error hides the player; a successful load shows it and adjusts the layout for
        // orientation.
        if (event.getError() != null) {
            hidePlayer();
        } else {
            showPlayer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeEpisodePlaylistEvent event) {
        if (mPlayer != null) {
            // Moves to a position inside the playlist the player already has.
            mPlayer.jumpTo(event.getPosition());
        }
    }

    @DebugLog
    @Override
    public void onResume() {
        super.onResume();
        // Player broadcasts are received only between onResume and onPause.
        mFtvPlayerBroadcastReceiver.register();
        if (mPlayer != null) {
            mPlayer.onParentActivityResume();
        }
    }

    @DebugLog
    @Override
    public void onPause() {
        super.onPause();
        mFtvPlayerBroadcastReceiver.unregister();
        if (mPlayer != null) {
            mPlayer.onParentActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    /**
     * Uses the current resources configuration; showPlayer calls it so that a newly shown player
     * gets its size.
     */
    private void updateOrientation() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            updateOrientation(configuration);
        }
    }

    private void updateOrientation(Configuration configuration) {
        // Layout changes only on tablets, only with a view, and never while fullscreen; otherwise
        // the params stay as they are.
        if (!Utils.isTablet() || getView() == null || mPlayer.isFullscreen()) {
            return;
        }

        // Landscape uses the player_width dimension rounded to whole pixels with full height;
        // portrait uses the screen width with wrapped height. Any other orientation value leaves
        // the layout unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float width = getResources().getDimension(R.dimen.player_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(width), LinearLayout.LayoutParams.MATCH_PARENT);
            getView().setLayoutParams(params);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.getScreenWidth(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
            getView().setLayoutParams(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowDownloadMessageEvent event) {
        if (mHeroNameTextView != null) {
            mHeroNameTextView.setText(R.string.offline_download_message);
            // On phones auto-fullscreen is switched off while the download message shows;
            // VideoPlayerPlayVideoEvent switches it back on.
            if (!Utils.isTablet()) {
                mPlayer.setFullscreenAutoEnabled(false);
            }
        }
        if (mVideoTitleTextView != null) {
            mVideoTitleTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void setupFtvPlayerBroadcastReceiver() {
        // Only the first call creates the receiver; later calls register the existing one again.
        if (mFtvPlayerBroadcastReceiver == null) {
            mFtvPlayerBroadcastReceiver = new FtvPlayerBroadcastReceiver(getActivity(), mPlayer.getAttributes().playerUUID) {

                @Override
                public String[] getActionFilter() {
                    // Only these five actions reach onReceive.
                    return new String[]{
                            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                            "fr.telrobex.player.ACTION_MEDIA_STARTED",
                            "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
                            "fr.telrobex.player.ACTION_CONTROL_EVENT"
                    };
                }

                @DebugLog
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "fr.telrobex.player.ACTION_PLAYER_ON_ERROR":
                            // Error
                            int ftvPlayerErrorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1);
                            String ftvPlayerErrorMessage = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE");
                            String ftvPlayerErrorDetails = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS");

                            // FTV Video
                            FtvVideo ftvPlayerOnErrorFtvVideo = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
                            // Compared with PLAYER_ERROR_NO_NEXT_INDEX to build the flag: a
                            // missing extra gives nextIndex -1 and a flag of true, while an extra
                            // of 3 gives false and 3.
                            int ftvPlayerOnErrorNextIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_NEXT_INDEX", PLAYER_ERROR_NO_NEXT_INDEX);

                            if (ftvPlayerOnErrorFtvVideo != null) {
                                // Appends the failing video's description in parentheses to the
                                // message.
                                ftvPlayerErrorMessage += "(" + ftvPlayerOnErrorFtvVideo.toString() + ")";
                            }

                            onPlayerError(ftvPlayerErrorCode, ftvPlayerErrorMessage, ftvPlayerErrorDetails, ftvPlayerOnErrorFtvVideo, ftvPlayerOnErrorNextIndex == PLAYER_ERROR_NO_NEXT_INDEX, ftvPlayerOnErrorNextIndex);
                            break;

                        case "fr.telrobex.player.ACTION_MEDIA_STARTED":
                            onPlayerStart();
                            break;

                        case "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED":
                            onVideoCompleted();
                            break;

                        case "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED":
                            // Defaults to position 0 when the extra is missing.
                            int playListPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", 0);
                            onVideoChanged(playListPosition);
                            break;

                        case "fr.telrobex.player.ACTION_CONTROL_EVENT":
                            int ftvPlayerControlEventKey = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", 0);
                            // Key 4 tags fullscreen-in and hides the bottom navigation. Key 5 tags
                            // fullscreen-out, forces portrait on phones and shows the bottom
                            // navigation. Any other key is ignored.
                            switch (ftvPlayerControlEventKey) {
                                case 4:
                                    EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_PLAYER_CONTROL_FULLSCREEN_IN));
                                    EventBus.getDefault().post(new HideBottomNavigationEvent());
                                    break;
                                case 5:
                                    EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_PLAYER_CONTROL_FULLSCREEN_OUT));
                                    if (!Utils.isTablet()) {
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                    EventBus.getDefault().post(new ShowBottomNavigationEvent());
                                    break;
                            }
                            break;
                    }
                }
            };
        } else {
            mFtvPlayerBroadcastReceiver.register();
        }
    }

    @DebugLog
    protected void onPlayerStart() {
        // A successful start clears the stored error, so a later network recovery does not replay.
        mPlayerErrorCode = PLAYER_NO_ERROR;
        EventBus.getDefault().post(new VideoPlayerStartedEvent());
    }

    @DebugLog
    private void onVideoChanged(int position) {
        if (mPlayer != null) {
            // Posts the position and the playlist size. For a single-video playlist the stored
            // position keeps the value that playOfflineVideo gave it.
            EventBus.getDefault().post(new VideoPlayListItemStartedEvent(position, mPlayer.getPlaylist().size()));
            if (mPlayer.getPlaylist().size() > 1) {
                mVideoPositionInTheList = position;
            }

            // Keeps a requested pause in force when the player moves on to the next item.
            if (mPlayerIsPaused) {
                mPlayer.pause();
            }
        }
    }

    private void onVideoCompleted() {
        // Reports the last recorded position, not data from the broadcast.
        EventBus.getDefault().post(new VideoPlayListItemCompletedEvent(mVideoPositionInTheList));
    }

    @DebugLog
    protected void onPlayerError(int errorCode, String errorMessage, String errorDetails, FtvVideo ftvVideo, boolean noNextIndexError, int nextIndex) {
        // Stored so that NetworkAvailabilityChangedEvent can replay after the network comes back.
        mPlayerErrorCode = errorCode;
        EventBus.getDefault().post(new FtvVideoErrorEvent(ftvVideo, noNextIndexError, nextIndex));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkAvailabilityChangedEvent event) {
        // Network back after an error means replay. Network lost means pause, unless the selected
        // hero is of offline type; with no selected hero the player also pauses.
        if (event.isAvailable()) {
            if (mPlayerErrorCode != PLAYER_NO_ERROR) {
                mPlayer.rePlay();
            }
        } else {
            // For streaming episodes only
            Hero hero = LudoHeroesManager.getInstance(getContext().getApplicationContext()).getSelectedHero();
            if (hero == null || !HeroUtils.isOfflineType(hero)) {
                mPlayer.pause();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlayerPlayVideoEvent event) {
        if (mPlayer != null) {
            // Loads the video, then plays it; on phones auto-fullscreen is switched back on.
            playOfflineVideo(event.getVideo(), event.getVideoPosition());
            mPlayer.play();
            if (!Utils.isTablet()) {
                mPlayer.setFullscreenAutoEnabled(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeOfflineEpisodePlaylistEvent event) {
        if (mPlayer != null) {
            // With several items the player jumps inside its playlist; with one item or none, the
            // video is replaced, and playOfflineVideo does nothing if it is the same one.
            if (mPlayer.getPlaylist().size() > 1) {
                mPlayer.jumpTo(event.getPosition());
            } else {
                playOfflineVideo(event.getVideo(), event.getPosition());
            }
        }
    }

    private void playOfflineVideo(FtvVideo video, int videoPosition) {
        FtvVideo currentVideo = mPlayer.getCurrentVideo();
        // When the same video value is already loaded, nothing restarts and the stored position is
        // left as it was. For example, asking twice for the same video keeps the current playback.
        if (currentVideo != null && currentVideo.value.equals(video.value)) {
            return;
        }

        // Stops the current video and records the position before reinit. Autostart makes the new
        // video begin without a separate play call.
        mPlayer.stop();
        mVideoPositionInTheList = videoPosition;
        mPlayer.reinit();
        mPlayer.setAutoStart(true);
        mPlayer.setVideo(video);
        mPlayerInitialised = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PauseVideoPlayerEvent event) {
        if (mPlayer != null) {
            // The flag stays set until ResumeVideoPlayerEvent clears it, so items that start later
            // pause as well.
            mPlayerIsPaused = true;
            mPlayer.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResumeVideoPlayerEvent event) {
        if (mPlayer != null) {
            mPlayerIsPaused = false;
            mPlayer.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveOfflineVideosEvent event) {
        if (mPlayer != null) {
            // Removing videos pauses with the sticky flag, turns off auto-fullscreen on phones and
            // replaces the texts with the download message.
            mPlayerIsPaused = true;
            mPlayer.pause();
            if (!Utils.isTablet()) {
                mPlayer.setFullscreenAutoEnabled(false);
            }
        }
        if (mHeroNameTextView != null) {
            mHeroNameTextView.setText(R.string.offline_download_message);
        }
        if (mVideoTitleTextView != null) {
            mVideoTitleTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayVideoIndexEvent event) {
        if (mPlayer != null) {
            mPlayer.jumpTo(event.getVideoIndex());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetVideoTitleEvent event) {
        // MainActivity takes only SetOfflineVideoTitleEvent and HeroActivity takes only
        // SetVideoTitleEvent; any other host takes both.
        if (getActivity() instanceof MainActivity) {
            return;
        }
        setVideoTitle(event.getHeroName(), event.getVideoTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetOfflineVideoTitleEvent event) {
        if (getActivity() instanceof HeroActivity) {
            return;
        }
        setVideoTitle(event.getHeroName(), event.getVideoTitle());
    }

    private void showPlayer() {
        // The null check covers calls made before the views are bound or after they are cleared.
        // Showing the player also applies the orientation layout.
        if (mPlayerLayout != null) {
            mPlayerLayout.setVisibility(View.VISIBLE);
            mVideoTexts.setVisibility(View.VISIBLE);
            updateOrientation();
        }
    }

    private void hidePlayer() {
        if (mPlayerLayout != null) {
            mPlayerLayout.setVisibility(View.GONE);
            mVideoTexts.setVisibility(View.GONE);
        }
    }

    public void setHeroName(Hero hero) {
        // A null hero or an empty name leaves the current text in place.
        if (hero != null && !TextUtils.isEmpty(hero.name)) {
            mHeroNameTextView.setText(hero.name);
        }
    }

    public void setVideoTitle(String heroName, String videoTitle) {
        // An empty hero name leaves that view unchanged. An empty title hides the title view with
        // INVISIBLE, so it keeps its space in the layout.
        if (!TextUtils.isEmpty(heroName)) {
            mHeroNameTextView.setVisibility(View.VISIBLE);
            mHeroNameTextView.setText(heroName);
        }

        if (!TextUtils.isEmpty(videoTitle)) {
            mVideoTitleTextView.setVisibility(View.VISIBLE);
            mVideoTitleTextView.setText(videoTitle);
        } else {
            mVideoTitleTextView.setVisibility(View.INVISIBLE);
        }
    }
}
