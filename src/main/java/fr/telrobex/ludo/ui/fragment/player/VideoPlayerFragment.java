/*
 * Hosts a video player view inside its activity and connects it to the app's EventBus in both
 * directions. Bus events load playlists, jump, pause, resume and replay the player. A broadcast
 * receiver built with the player's UUID turns player broadcasts (error, start, completion, item
 * change, control keys) back into bus events. Fields shared across these paths record the last
 * error code, the user's pause, whether videos were ever set and the current list position. The
 * layout starts hidden and appears only after a hero playlist loads without error, or on an
 * unlisted ErrorEvent type once videos are set.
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
import fr.telrobex.ludo.event.player.FtvVideoErrorEvent;
import fr.telrobex.ludo.event.player.PauseVideoPlayerEvent;
import fr.telrobex.ludo.event.player.PlayVideoIndexEvent;
import fr.telrobex.ludo.event.player.ResumeVideoPlayerEvent;
import fr.telrobex.ludo.event.player.SetVideoTitleEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemCompletedEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemStartedEvent;
import fr.telrobex.ludo.event.player.VideoPlayerReadyEvent;
import fr.telrobex.ludo.event.player.VideoPlayerStartedEvent;
import fr.telrobex.ludo.event.playlist.ChangeEpisodePlaylistEvent;
import fr.telrobex.ludo.event.playlist.HeroPlaylistLoadedEvent;
import fr.telrobex.ludo.event.playlist.LaunchVideosPlaylistEvent;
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

public class VideoPlayerFragment extends Fragment {

    /**
     * Filled by ButterKnife in onCreateView and null before that; onDestroy also sets mPlayer to
     * null, which the null checks in the handlers rely on.
     */
    @BindView(R.id.ftv_player) VideoPlayer mPlayer;
    @BindView(R.id.player_layout) RelativeLayout mPlayerLayout;

    @BindView(R.id.video_hero_name) TextView mHeroNameTextView;
    @BindView(R.id.video_title) TextView mVideoTitleTextView;
    @BindView(R.id.texts) LinearLayout mVideoTexts;

    /**
     * Built once in onViewCreated, registered in onResume and unregistered in onPause, so player
     * broadcasts reach onReceive only while the fragment is resumed.
     */
    private FtvPlayerBroadcastReceiver mFtvPlayerBroadcastReceiver;
    /**
     * Sentinel for mPlayerErrorCode. Any other value makes a network return call rePlay.
     */
    private static final int PLAYER_NO_ERROR = -1;
    private int mPlayerErrorCode = PLAYER_NO_ERROR;
    /**
     * Default for the next-index extra: when the broadcast lacks it, nextIndex is -1 and
     * hasNoNextIndex becomes true.
     */
    private static final int PLAYER_ERROR_NO_NEXT_INDEX = -1;
    /**
     * Set by PauseVideoPlayerEvent and cleared by ResumeVideoPlayerEvent. While true,
     * onVideoChanged re-pauses each new playlist item.
     */
    private boolean mPlayerIsPaused = false;
    /**
     * Stays false until setVideo has been called. Until then the default ErrorEvent branch will
     * not reveal an empty player.
     */
    private boolean mPlayerInitialised = false;
    /**
     * Taken from the last item-started broadcast or playVideo call, and 0 before either runs.
     */
    private int mVideoPositionInTheList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onStart, lets the handlers receive bus events posted while the
        // view is created, such as any reply to the VideoPlayerReadyEvent sent from onViewCreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_player, container, false);

        ButterKnife.bind(this, v);

        // Starts hidden; the playlist and error handlers decide when it appears.
        hidePlayer();

        // The hero name is set early only when the intent's heroId matches the selected hero and
        // that hero has a non-empty color. Otherwise it waits for HeroPlaylistLoadedEvent.
        String hero_id = getActivity().getIntent().getStringExtra("heroId");

        Hero selectedHero = LudoHeroesManager.getInstance(FacebookSdk.getApplicationContext()).getSelectedHero();
        if (selectedHero != null && selectedHero.id.equals(hero_id) && !TextUtils.isEmpty(selectedHero.color)) {
            setHeroName(selectedHero);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run after ButterKnife binding, because the receiver needs mPlayer's UUID.
        setupFtvPlayerBroadcastReceiver();
        super.onViewCreated(view, savedInstanceState);
        String hero_id = getActivity().getIntent().getStringExtra("heroId");
        // The hero id comes straight from the intent and may be null if the extra is absent.
        EventBus.getDefault().post(new VideoPlayerReadyEvent(hero_id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // After this, mPlayer is null, so any later bus handler that checks it does nothing.
        if (mPlayer != null) {
            mFtvPlayerBroadcastReceiver.unregister();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate registers once and onStop unregisters. The check skips the first onStart, where
        // a second register call would make EventBus throw for an already-registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ErrorEvent event) {

        // Bus events can still arrive while the activity is closing; they are dropped then.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        int eventType = event.getErrorType();
        Log.v(VideoPlayerFragment.class.getSimpleName(), "ErrorEvent: " + eventType);
        // Type 2 hides the player, and only in HeroActivity. Types 0, 3 and 4 change nothing, and
        // every other type shows the player once it has videos.
        switch (eventType) {
            case 0:
                break;
            case 2:
                if (getActivity() instanceof HeroActivity) {
                    hidePlayer();
                }
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                // only show the player once it has been given videos
                if (mPlayerInitialised) {
                    showPlayer();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchVideosPlaylistEvent event) {
        FtvVideo[] videos = event.getFtvVideosList();
        // A null or empty array leaves the player and mPlayerInitialised untouched.
        if (videos != null && videos.length > 0) {
            mPlayer.reinit();
            mPlayer.setVideo(event.getFtvVideosList());
            mPlayerInitialised = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeroPlaylistLoadedEvent event) {

        Hero receivedHero = event.getHero();
        // Playlist events can carry any hero; only the one the hosting activity asked for is
        // handled.
        if(!HeroUtils.areRequestedAndReceivedHeroesEqual(receivedHero, getActivity())) {
            return;
        }

        if (event.getError() != null) {
            hidePlayer();
        } else {
            showPlayer();
            setHeroName(receivedHero);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeEpisodePlaylistEvent event) {
        if (mPlayer != null) {
            // The position is passed to the player with no range check here.
            mPlayer.jumpTo(event.getPosition());
        }
    }

    @Override
    @DebugLog
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        mFtvPlayerBroadcastReceiver.register();
        if (mPlayer != null) {
            mPlayer.onParentActivityResume();
        }
    }

    @Override
    @DebugLog
    public void onPause() {
        super.onPause();
        mFtvPlayerBroadcastReceiver.unregister();
        if(mPlayer != null) {
            mPlayer.onParentActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    /**
     * Reads the current configuration; showPlayer uses it so a newly shown player gets the right
     * tablet width.
     */
    private void updateOrientation() {
        Configuration configuration = getResources().getConfiguration();
        if(configuration != null) {
            updateOrientation(configuration);
        }
    }

    private void updateOrientation(Configuration newConfig) {
        // Runs only on tablets, with the view attached and the player not fullscreen. Landscape
        // uses the fixed player_width dimension, portrait uses the full screen width, and any
        // other orientation leaves the params unchanged.
        if(Utils.isTablet() && getView() != null && !mPlayer.isFullscreen()) {
            LinearLayout.LayoutParams linearParams;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int horizontalWidth = Math.round(getResources().getDimension(R.dimen.player_width));
                linearParams = new LinearLayout.LayoutParams(horizontalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                getView().setLayoutParams(linearParams);

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int verticalWidth = UiUtils.getScreenWidth(getActivity());
                linearParams = new LinearLayout.LayoutParams(verticalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                getView().setLayoutParams(linearParams);
            }
        }
    }

    private void setupFtvPlayerBroadcastReceiver() {
        if (mFtvPlayerBroadcastReceiver == null) {
            // The filter below lists the actions handled in onReceive.
            mFtvPlayerBroadcastReceiver = new FtvPlayerBroadcastReceiver(getActivity(), mPlayer.getAttributes().playerUUID) {
                @Override
                public String[] getActionFilter() {
                    return new String[]{
                            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                            "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                            "fr.telrobex.player.ACTION_MEDIA_STARTED",
                            "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
                            "fr.telrobex.player.ACTION_CONTROL_EVENT"
                    };
                }

                @Override
                @DebugLog
                public void onReceive(Context context, Intent intent) {
                    // Each action maps to one handler; any action not listed is ignored.
                    switch (intent.getAction()) {
                        case "fr.telrobex.player.ACTION_PLAYER_ON_ERROR":
                            int errorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1);
                            String acronym = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE");
                            String friendlyMessage = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS");
                            FtvVideo ftvVideo = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
                            // For example, a missing extra gives -1, so hasNoNextIndex is true; an
                            // extra of 3 gives false and passes 3 on.
                            int nextIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_NEXT_INDEX", PLAYER_ERROR_NO_NEXT_INDEX);
                            onPlayerError(errorCode, acronym, friendlyMessage, ftvVideo, nextIndex == PLAYER_ERROR_NO_NEXT_INDEX, nextIndex);
                            break;
                        case "fr.telrobex.player.ACTION_MEDIA_STARTED":
                            onPlayerStart();
                            break;
                        case "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED":
                            onVideoCompleted();
                            break;
                        case "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED":
                            // Falls back to position 0 when the extra is missing.
                            int currentPosition = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", 0);
                            onVideoChanged(currentPosition);
                            break;
                        case "fr.telrobex.player.ACTION_CONTROL_EVENT":
                            // Only keys 4 and 5 are handled. Each posts a stat tag and then hides
                            // or shows the bottom navigation.
                            switch (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", 0)) {
                                case 4:
                                    // fullscreen in
                                    EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_PLAYER_CONTROL_FULLSCREEN_IN));
                                    EventBus.getDefault().post(new HideBottomNavigationEvent());
                                    break;
                                case 5:
                                    // fullscreen out
                                    EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_PLAYER_CONTROL_FULLSCREEN_OUT));
                                    if (!Utils.isTablet()) {
                                        // Phones are forced back to portrait when leaving
                                        // fullscreen; tablets keep their current orientation.
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                    EventBus.getDefault().post(new ShowBottomNavigationEvent());
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        } else {
			// Drops the existing receiver and calls itself, which now takes the first branch, so
			// every call ends with a newly built receiver.
			mFtvPlayerBroadcastReceiver = null;
			setupFtvPlayerBroadcastReceiver();
        }
    }

    @DebugLog
    protected void onPlayerStart() {
        // Clearing the code stops a later network return from replaying a stream that is already
        // playing.
        mPlayerErrorCode = PLAYER_NO_ERROR;
        EventBus.getDefault().post(new VideoPlayerStartedEvent());

    }

    @DebugLog
    private void onVideoChanged(int position) {
        mVideoPositionInTheList = position;
        if (mPlayer != null) {
            // Reports the position together with the playlist size; for example, position 2 in a
            // 5-item list posts (2, 5).
            EventBus.getDefault().post(new VideoPlayListItemStartedEvent(position, mPlayer.getPlaylist().size()));
            // Keeps the user's pause when the player moves on to the next item by itself.
            if (mPlayerIsPaused) {
                mPlayer.pause();
            }
        }
    }

    private void onVideoCompleted() {
        // Reports the playlist position from the last item-started broadcast or playVideo call.
        EventBus.getDefault().post(new VideoPlayListItemCompletedEvent(mVideoPositionInTheList));
    }

    @DebugLog
    protected void onPlayerError(int errorCode, String acronym, String friendlyMessage, FtvVideo videoWithError, boolean hasNoNextIndex, int nextIndex) {
        // Stored so that a later network return triggers rePlay.
        mPlayerErrorCode = errorCode;
        EventBus.getDefault().post(new FtvVideoErrorEvent(videoWithError, hasNoNextIndex, nextIndex));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkAvailabilityChangedEvent event) {
        // When the network returns, the player replays only if the last broadcast was an error.
        // When it is lost, playback pauses unless the selected hero is an offline type.
        if (event.isAvailable()) {
            if (mPlayerErrorCode != PLAYER_NO_ERROR) {
                mPlayer.rePlay();
            }
        } else {
            Hero selectedHero = LudoHeroesManager.getInstance(getContext().getApplicationContext()).getSelectedHero();
            if (selectedHero == null || !HeroUtils.isOfflineType(selectedHero)) {
                // pause only if video playing is not offline
                mPlayer.pause();
            }
        }
    }

    private void playVideo(FtvVideo videoToPlay, int videoPositionInTheList) {
        FtvVideo currentVideo = mPlayer.getCurrentVideo();
        // Two videos count as the same when their value fields are equal, and then nothing
        // changes. Otherwise the player stops, the position is recorded, and the player is
        // reinitialised and autostarts the new video.
        if (currentVideo != null && currentVideo.value.equals(videoToPlay.value)) {
            // this video is already the current one
        } else {
            mPlayer.stop();
            mVideoPositionInTheList = videoPositionInTheList;
            mPlayer.reinit();
            mPlayer.setAutoStart(true);
            mPlayer.setVideo(videoToPlay);
            mPlayerInitialised = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PauseVideoPlayerEvent event) {
        if(mPlayer != null) {
            // Set before pausing so that items started later also stay paused.
            mPlayerIsPaused = true;
            mPlayer.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResumeVideoPlayerEvent event) {
        if(mPlayer != null) {
            mPlayerIsPaused = false;
            mPlayer.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayVideoIndexEvent event) {
        if (mPlayer != null) {
            // Same jump as ChangeEpisodePlaylistEvent, but the index comes from getVideoIndex.
            mPlayer.jumpTo(event.getVideoIndex());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetVideoTitleEvent event) {
        // Titles are ignored when the host is MainActivity.
        if (getActivity() instanceof MainActivity) return;
        setVideoTitle(event.getHeroName(), event.getVideoTitle());
    }

    private void showPlayer() {
        // The null check covers calls made before binding. The player layout and its texts always
        // change visibility together.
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
        // A null hero or empty name keeps whatever text was shown before.
        if (hero != null && !TextUtils.isEmpty(hero.name)) {
            mHeroNameTextView.setText(hero.name);
        }
    }

    public void setVideoTitle(String heroName, String videoTitle) {
        // An empty hero name keeps the old name. An empty title turns INVISIBLE rather than GONE,
        // so it still takes up layout space.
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
