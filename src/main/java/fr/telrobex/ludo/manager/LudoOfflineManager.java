/*
 * Keeps the app's downloaded videos in step with a server-side offline playlist and drives their
 * playback, working through the FtvOffline library and EventBus. One shared instance registers for
 * bus events, registers a broadcast receiver for the library's download progress, success, error,
 * cancel and delete actions, and sets the library's notification and network options. Download
 * requests fetch the playlist, compare it with the stored entries, then start missing or failed
 * downloads and delete expired or unlisted ones. Playback handlers track a position in
 * mCurrentFtvOfflinePosition against the last loaded list (mOfflineVideoList) or a fresh playlist
 * fetch, and answer with play, position and title events. Handlers run on EventBus ASYNC threads,
 * so the synchronous network fetches they make stay off the main thread.
 */
package fr.telrobex.ludo.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import fr.telrobex.jeunesse.core.manager.BaseManager;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.jeunesse.core.util.Utils;
import fr.telrobex.ludo.event.offline.CancelOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.offline.DownloadVideosCompleteEvent;
import fr.telrobex.ludo.event.offline.GetOfflineVideosStatus;
import fr.telrobex.ludo.event.offline.HasOneVideoValidResultEvent;
import fr.telrobex.ludo.event.offline.NextFtvVideoAvailable;
import fr.telrobex.ludo.event.offline.OfflineReloadEvent;
import fr.telrobex.ludo.event.offline.RemoveOfflineVideoEvent;
import fr.telrobex.ludo.event.offline.RemoveOfflineVideosEvent;
import fr.telrobex.ludo.event.offline.RequestUpdateOfflineVideoEvent;
import fr.telrobex.ludo.event.offline.RequestUpdateOfflineVideosEvent;
import fr.telrobex.ludo.event.offline.SetOfflineVideosPlaylistEvent;
import fr.telrobex.ludo.event.offline.ShowDownloadMessageEvent;
import fr.telrobex.ludo.event.offline.StartOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.offline.StartOfflineVideosDownload;
import fr.telrobex.ludo.event.player.PauseVideoPlayerEvent;
import fr.telrobex.ludo.event.player.SetOfflineVideoTitleEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemCompletedEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemStartedEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.ludo.event.playlist.LoadOfflineVideosEvent;
import fr.telrobex.ludo.event.playlist.OfflineVideosLoadedEvent;
import fr.telrobex.ludo.event.playlist.SetPlayListItemPositionEvent;
import fr.telrobex.ludo.event.playlist.UpdateHeroPlaylisEvent;
import fr.telrobex.ludo.event.playlist.UpdateVideoItemEvent;
import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.helper.ToastHelper;
import fr.telrobex.ludo.model.OfflineVideo;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.ludo.util.VideoUtils;
import fr.telrobex.ludo.webservices.LudoPlaylistService;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.offline.receiver.FtvOfflineReceiver;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through getInstance; every bus handler below is registered by the context constructor
 * and stays active until destroy.
 */
public class LudoOfflineManager extends BaseManager {


    /**
     * Extra key holding the video id on the intent a download notification opens.
     */
    public static final String EXTRA_OFFLINE_VIDEO_ID = "offlineVideoId";
    /**
     * Id and display name of the synthetic hero that createOfflineHero builds to stand for the
     * downloaded-videos playlist.
     */
    public static final String OFFLINE_HERO_ID = "offline";
    public static final String OFFLINE_HERO_NAME = "Mes vidéos";

    /**
     * Video state meaning a download is under way; setVideoState writes the other two states, 0
     * and 1, as literals.
     */
    public static final int PROGRESS_STATE = 2;
    private static final String LOG_TAG = LudoOfflineManager.class.getSimpleName();
    /**
     * All download notifications use this one request code, and Android does not compare extras
     * when matching PendingIntents. Requests for the same activity class therefore share a single
     * PendingIntent, and FLAG_UPDATE_CURRENT overwrites its video id extra with the latest one.
     */
    private static final int REQUEST_CODE_FROM_DOWNLOAD_STATUS_NOTIF = 33;

    private static final boolean OFFLINE_LIB_STATUS_NOTIFICATION = true;
    private static final boolean OFFLINE_LIB_STATUS_NOTIFICATION_KEEP_VISIBLE = true;

    /**
     * First argument to every offline playlist request.
     */
    private static final String REMOTE = "ludo";
    private static LudoOfflineManager sSingleton;

    public static final String KEY_VIDEOS_TO_DOWNLOAD = "videosToDownload";
    public static final String KEY_VIDEOS_TO_DELETE = "videosToDelete";
    public static final String KEY_VALID_VIDEOS = "validVideos";


    /**
     * Playlist last published by loadOfflineVideos, which is the list the player shows;
     * mCurrentFtvOfflinePosition indexes into it.
     */
    private List<Video> mOfflineVideoList;
    /**
     * Server playlist kept by the last online retrieveOfflineVideoPlaylist call; it is null if
     * that fetch failed.
     */
    private List<Video> mOnlineVideoPlaylist;
    private FtvOfflineReceiver mFtvOfflineReceiver;
    /**
     * Built by launchOfflineVideoPlaylist and only read there, when it is sent in
     * SetOfflineVideosPlaylistEvent.
     */
    private FtvVideo[] mCurrentFtvVideosList;

    /**
     * Null until getOfflineHero or setOfflineHero runs; the item-started handler does nothing
     * while it is null.
     */
    private Hero mHero;

    /**
     * Checked by the receiver on download success to decide whether to start playback;
     * startOfflineVideosDownload sets it to true.
     */
    private boolean mLaunchDownloadManualMode = true;


    /**
     * Index of the video being played, or -1 when none is selected.
     */
    private int mCurrentFtvOfflinePosition = -1;

    /**
     * Builds an instance with no context that registers neither for bus events nor for the
     * receiver.
     */
    private LudoOfflineManager() {
        super(null);
    }

    /**
     * Registration comes first so the bus can deliver events to this instance. The isRegistered
     * check avoids EventBus's exception on double registration. The receiver and the library
     * settings both depend on the context the base class stores.
     */
    private LudoOfflineManager(Context context) {
        super(context);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initReceiver();
        setOfflineLibConfig();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context is used only on
     * the first call, and later arguments are ignored.
     */
    public static synchronized LudoOfflineManager getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new LudoOfflineManager(context);
        }

        return sSingleton;
    }

    /**
     * Copies each video's image from its stored entry's info, matching by identity. Videos with no
     * stored entry or no info keep their existing thumbnail. loadOfflineVideos calls this only
     * while offline.
     */
    @DebugLog
    public static void preDefineOfflineVideoImageUrl(List<Video> videos, List<FtvVideoOffline> ftvVideoOffline, Context context) {

        LudoOfflineManager orchestrator = LudoOfflineManager.getInstance(context);

        for (Video video : videos) {

            FtvVideoOffline ftvVideoOffline1 = orchestrator.getFtvVideoOfflineByVideo(video, ftvVideoOffline);

            if (ftvVideoOffline1 != null) {
                InfoOeuvre infoOeuvre = ftvVideoOffline1.getInfos(context);

                if (infoOeuvre != null) {
                    video.thumbnail = infoOeuvre.getImage();
                }
            }

        }


    }

    /**
     * Builds the intent that a download's status notification fires, so tapping it opens the given
     * activity with the video id attached.
     */
    private static PendingIntent getNotificationPendingIntent(Context context, String videoId, Class notificationActivityClass) {
        Intent intent = new Intent(context, notificationActivityClass);
        intent.putExtra(EXTRA_OFFLINE_VIDEO_ID, videoId);

        return PendingIntent.getActivity(context, REQUEST_CODE_FROM_DOWNLOAD_STATUS_NOTIF, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call builds a new hero; getOfflineHero caches one in mHero.
     */
    private Hero createOfflineHero() {
        Hero hero = new Hero();

        hero.id = OFFLINE_HERO_ID;
        hero.name = OFFLINE_HERO_NAME;

        return hero;
    }

    /**
     * Replaces any existing mHero with a new offline hero.
     */
    @Deprecated
    public void setOfflineHero() {
        mHero = createOfflineHero();
    }

    /**
     * Rebuilds the whole playlist (a network call when online) and publishes it under mHero, which
     * may still be null.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RequestUpdateOfflineVideosEvent event) {

        List<Video> updatedList = getInstance(getContext().getApplicationContext()).retrieveOfflineVideoPlaylist();
        post(new UpdateHeroPlaylisEvent(mHero, updatedList));
    }


    /**
     * Rebuilds the playlist and publishes only the one video whose identity matches the event's
     * id. If the video is not in the list, nothing is posted.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RequestUpdateOfflineVideoEvent event) {

        List<Video> updatedList = getInstance(getContext().getApplicationContext()).retrieveOfflineVideoPlaylist();
        Video video = getOfflineVideoById(updatedList, event.getVideoId());
        if (video != null) {
            post(new UpdateVideoItemEvent(mHero, updatedList, video));
        }
    }


    /**
     * Status notifications stay on and remain visible, and downloads may use any network, not only
     * Wi-Fi.
     */
    private void setOfflineLibConfig() {
        FtvOffline.with(getContext()).setStatusNotification(OFFLINE_LIB_STATUS_NOTIFICATION);
        FtvOffline.with(getContext()).setStatusNotificationKeepVisible(OFFLINE_LIB_STATUS_NOTIFICATION_KEEP_VISIBLE);
        FtvOffline.with(getContext()).setWifiOnly(false);
    }

    /**
     * Only acts while the current hero is the offline one. The list position is forwarded only for
     * playlists with more than one item. The title pairs the hero name with the video title, or
     * uses the video title alone when no hero name is set.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(VideoPlayListItemStartedEvent event) {

        if (mHero != null && HeroUtils.isOfflineType(mHero)) {
            if (event.getVideoPlaylistSize() > 1) {
                post(new SetPlayListItemPositionEvent(event.getPosition()));
            }

            Video currentVideo = getCurrentOfflineVideo();
            if (currentVideo != null) {
                if (currentVideo.hero != null && !TextUtils.isEmpty(currentVideo.hero.name)) {
                    post(new SetOfflineVideoTitleEvent(currentVideo.hero.name, currentVideo.title));
                } else {
                    post(new SetOfflineVideoTitleEvent(currentVideo.title, null));
                }
            }
        }
    }

    /**
     * Works out which stored video follows the finished one, records its position, and asks the
     * player to play it.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(VideoPlayListItemCompletedEvent event) {
        if (HeroUtils.isOfflineType(mHero)) {

            NextFtvVideoAvailable nextVideo = LudoOfflineManager.getInstance(getContext().getApplicationContext()).getNextVideoAvailable(event.getListPosition());
            mCurrentFtvOfflinePosition = nextVideo.getPosition();
            post(new VideoPlayerPlayVideoEvent(nextVideo.getPosition(), nextVideo.getVideo()));
        }
    }

    /**
     * Turns the library's broadcast actions into bus events; register() at the end starts
     * delivery.
     */
    private void initReceiver() {
        mFtvOfflineReceiver = new FtvOfflineReceiver(getContext().getApplicationContext()) {

            @DebugLog
            @Override
            public void onReceive(Context context, Intent intent, String videoId) {
                // The receiver matches actions by string, so these literals must equal the
                // library's action names exactly.
                switch (intent.getAction()) {
                    case "fr.telrobex.player.offline.ACTION_ON_PROGRESS":
                        EventBus.getDefault().post(new RequestUpdateOfflineVideoEvent(videoId));
                        break;
                    case "fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR":
                        // With no error code extra, -1 is used, and that value falls through to
                        // the generic error branch.
                        int errorCode = intent.getIntExtra("fr.telrobex.player.offline.EXTRA_ERROR_CODE", -1);
                        // All three memory-related codes share the memory toast and the memory
                        // stat tag.
                        if (errorCode == FtvOfflineError.AvailableMemoryError.code || errorCode == FtvOfflineError.DownloadMaxMemoryError.code || errorCode == FtvOfflineError.DownloadSystemMemoryError.code) {
                            ToastHelper.showDownloadMemoryError(context);
                            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.OFFLINE_MEMORY_ERROR));

                        } else if (errorCode == FtvOfflineError.DownloadInProgressError.code) {
                            Log.v(LOG_TAG, "Download in Progress Error!");
                        } else {
                            ToastHelper.showDownloadError(context);
                            // The generic branch reads the exception from the intent and sends its
                            // message with the error stat.
                            FtvOfflineException exception = getFtvOfflineException(intent);
                            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.OFFLINE_ERROR, -1, exception.getMessage()));

                        }
                        break;
                    case "fr.telrobex.player.offline.ACTION_ON_SUCCEED":
                        // A finished download always triggers a playlist refresh so its state
                        // changes to downloaded.
                        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());


                        // When exactly one non-expired video is stored, that is the one just
                        // finished, so playback starts at the first available playlist entry. Each
                        // of the two calls below fetches the playlist again.
                        if (mLaunchDownloadManualMode && getFtvVideoOfflines(true).size() == 1) {
                            int firstAvailableVideoPosition = getFirstAvailableVideoPosition();
                            VideoPlayerPlayVideoEvent event = new VideoPlayerPlayVideoEvent(firstAvailableVideoPosition, getFirstAvailableVideo());
                            EventBus.getDefault().post(event);

                            List<Video> titlePlaylist = LudoNetworkManager.isNetworkAvailable() ? mOnlineVideoPlaylist : getOfflineVideos(true);
                            if (titlePlaylist != null && firstAvailableVideoPosition >= 0 && firstAvailableVideoPosition < titlePlaylist.size()) {
                                // This index comes from retrieveOfflineVideoPlaylist(), so the title
                                // is read from the list that call returns: the cached server
                                // playlist online, the stored videos offline. A result of -1
                                // (nothing available) posts no title.
                                Video nextVideo = titlePlaylist.get(firstAvailableVideoPosition);

                                if (nextVideo != null) {
                                    String heroName = nextVideo.hero != null ? nextVideo.hero.name : null;
                                    EventBus.getDefault().post(new SetOfflineVideoTitleEvent(heroName, nextVideo.title));
                                }
                            }

                        }

                        break;

                    case "fr.telrobex.player.offline.ACTION_ON_CANCELED":
                        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
                        break;

                    case "fr.telrobex.player.offline.ACTION_ON_DELETE_ERROR":
                        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
                        break;

                    // Once the last stored video is gone, the player pauses and the download
                    // prompt is shown. Otherwise playback moves to the first available video, not
                    // to the one after the deleted video.
                    case "fr.telrobex.player.offline.ACTION_ON_DELETED":

                        if (!hasLocalVideos()) {
                            EventBus.getDefault().post(new PauseVideoPlayerEvent());
                            EventBus.getDefault().post(new ShowDownloadMessageEvent());
                        } else {
                            playNextVideoOffline();
                        }

                        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
                        break;

                }
            }
        };

        mFtvOfflineReceiver.register();
    }


    /**
     * Returns the first locally available video after curPosition, wrapping to the first available
     * video at the end. When the network is up, the playlist is always refetched, so positions
     * refer to the server playlist. Without network, they refer to the list last loaded, which My
     * videos shows.
     */
    public NextFtvVideoAvailable getNextVideoAvailable(int curPosition) {

        // Stored entries are read once and reused for every lookup in the loop.
        List<FtvVideoOffline> ftvVideoOfflines = getFtvVideoOfflines(true);
        List<Video> playList = mOfflineVideoList;

        // The cached list is used only while offline and after it has been loaded.
        if (LudoNetworkManager.isNetworkAvailable() || playList == null) {
            playList = retrieveOfflineVideoPlaylist();
        }

        // On the last item, playback wraps to the start. A null playlist (failed fetch) also
        // starts from the first available video.
        if (playList == null || curPosition == (playList.size() - 1)) {
            return new NextFtvVideoAvailable(getFirstAvailableVideo(), getFirstAvailableVideoPosition());
        }

        // i counts every playlist position, stored or not. Example: with playlist [A, B, C, D] and
        // stored {A, C}, curPosition 0 skips B and returns C at 2. curPosition 2 finds D not
        // stored and falls to the wrap below, which returns A at 0.
        FtvVideoOffline nextFtvOffline = null;
        int i = 0;
        for (Video next : playList) {
            nextFtvOffline = getFtvVideoOfflineByVideo(next, ftvVideoOfflines);

            if (nextFtvOffline != null && i > curPosition) {
                return new NextFtvVideoAvailable(nextFtvOffline, i);
            }
            i++;

        }

        // No stored entry after curPosition (including a position past the end of a shorter
        // list): playback wraps to the start.
        return new NextFtvVideoAvailable(getFirstAvailableVideo(), getFirstAvailableVideoPosition());
    }

    /**
     * Fetches the playlist (a network call when online) and returns the stored entry of the first
     * playlist video that has one. It returns null when the fetch fails or nothing is stored.
     */
    public FtvVideo getFirstAvailableVideo() {

        List<FtvVideoOffline> ftvVideoOfflines = getFtvVideoOfflines(true);
        FtvVideoOffline nextFtvOffline;
        List<Video> playList = retrieveOfflineVideoPlaylist();
        if (playList == null) {
            return null;
        }

        for (Video next : playList) {
            nextFtvOffline = getFtvVideoOfflineByVideo(next, ftvVideoOfflines);

            if (nextFtvOffline != null) {
                return nextFtvOffline;
            }

        }

        return null;
    }

    /**
     * Index counterpart of getFirstAvailableVideo, with -1 for no match or a failed fetch. The
     * fetch is repeated here, so the two results agree only while the playlist does not change
     * between calls.
     */
    public int getFirstAvailableVideoPosition() {

        List<FtvVideoOffline> ftvVideoOfflines = getFtvVideoOfflines(true);
        FtvVideoOffline nextFtvOffline;
        int i = 0;
        List<Video> playList = retrieveOfflineVideoPlaylist();
        if (playList == null) {
            return -1;
        }
        for (Video next : playList) {
            nextFtvOffline = getFtvVideoOfflineByVideo(next, ftvVideoOfflines);

            if (nextFtvOffline != null) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Delegates with the event's hero and the activity its notifications should open.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StartOfflineVideosDownload event) {
        startOfflineVideosDownload(event.getHero(), event.getNotificationActivity());
    }

    /**
     * Cancels downloads under way, deletes every stored video, then asks for a list refresh.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RemoveOfflineVideosEvent event) {
        //remove all offline videos
        FtvOffline.with(getContext().getApplicationContext()).cancelAll();
        FtvOffline.with(getContext().getApplicationContext()).deleteAll();

        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
    }

    /**
     * Deletes one stored video, then refreshes only that item.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RemoveOfflineVideoEvent event) {
        FtvOffline.with(getContext().getApplicationContext()).delete(event.getVideoId());

        EventBus.getDefault().post(new RequestUpdateOfflineVideoEvent(event.getVideoId()));
    }

    /**
     * Linear search comparing each stored entry's value with the video's identity. It returns the
     * first match, or null when the list has no match.
     */
    public FtvVideoOffline getFtvVideoOfflineByVideo(Video video, List<FtvVideoOffline> ftvVideoOfflines) {
        FtvVideoOffline ftvVideoOfflineFound = null;

        for (FtvVideoOffline ftvVideoOffline : ftvVideoOfflines) {
            if (ftvVideoOffline.value.equals(video.identity)) {
                ftvVideoOfflineFound = ftvVideoOffline;
                break;
            }
        }

        return ftvVideoOfflineFound;
    }

    /**
     * Stops bus delivery and broadcast delivery. sSingleton keeps pointing at this object, so
     * getInstance returns it afterwards.
     */
    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);

        if (mFtvOfflineReceiver != null) {
            mFtvOfflineReceiver.unregister();
        }

    }

    /**
     * True when at least one non-expired video is stored.
     */
    @DebugLog
    public boolean hasLocalVideos() {

        return FtvOffline.with(getContext()).getVideos(true).size() > 0;
    }

    /**
     * While offline this returns stored videos built locally, without touching
     * mOnlineVideoPlaylist. Online it makes a blocking Retrofit call, so it must run off the main
     * thread. body() is null for an unsuccessful response, and an IOException also gives null. In
     * every online case the result, null included, becomes mOnlineVideoPlaylist.
     */
    @DebugLog
    public List<Video> retrieveOfflineVideoPlaylist() {
        List<Video> playlist;

        if (!LudoNetworkManager.isNetworkAvailable()) {
            return getOfflineVideos(true);
        }

        // The device type string picks the tablet or phone variant of the playlist.
        LudoPlaylistService service = createApiRestAdapter().create(LudoPlaylistService.class);
        try {
            playlist = service.getOfflinePlaylist(REMOTE, Utils.isTablet() ? "android-tablet" : "android-phone").execute().body();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error #getOfflinePlaylist()", e);
            playlist = null;
        }

        setVideosState(playlist);
        mOnlineVideoPlaylist = playlist;
        return playlist;
    }

    /**
     * Same request as retrieveOfflineVideoPlaylist, but with no network check, no states set and
     * no caching; an IOException returns null.
     */
    public List<Video> retrieveOfflineVideos() {

        LudoPlaylistService service = createApiRestAdapter().create(LudoPlaylistService.class);
        try {
            return service.getOfflinePlaylist(REMOTE, Utils.isTablet() ? "android-tablet" : "android-phone").execute().body();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Cancels one download by video id.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CancelOfflineVideoDownloadEvent event) {
        FtvOffline.with(getContext()).cancelDownload(event.getVideoId());
    }

    /**
     * Starts one download whose notification opens MainActivity, then refreshes the list so the
     * item shows as downloading.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StartOfflineVideoDownloadEvent event) {
        launchOfflineVideosDownload(event.getVideoId(), MainActivity.class);
        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
    }

    /**
     * Expired videos are deleted first, so the validity check counts only usable downloads; the
     * network state is reported along with it.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(GetOfflineVideosStatus event) {

        deleteExpiredVideos();

        boolean isOfflineVideosAvailable = hasOneVideoValid();
        boolean isNetworkAvailable = LudoNetworkManager.getInstance(getContext()).checkNetwork();

        EventBus.getDefault().post(new HasOneVideoValidResultEvent(isOfflineVideosAvailable, isNetworkAvailable));
    }

    /**
     * Walks every stored entry, expired ones included, and deletes those the library marks
     * Expired.
     */
    private void deleteExpiredVideos() {
        for (FtvVideoOffline ftvVideoOffline : getFtvVideoOfflines()) {

            if (getLocalOfflineVideoState(ftvVideoOffline.value) == FtvOffline.VideoState.Expired) {
                deleteOfflineVideo(ftvVideoOffline.value);
            }
        }
    }

    /**
     * Same test as hasLocalVideos, made through the application context.
     */
    private boolean hasOneVideoValid() {
        return FtvOffline.with(getContext().getApplicationContext()).getVideos(true).size() > 0;
    }

    /**
     * All stored entries, including expired ones.
     */
    @DebugLog
    private List<FtvVideoOffline> getFtvVideoOfflines() {

        return FtvOffline.with(getContext().getApplicationContext()).getVideos();
    }

    /**
     * Stored entries, skipping expired ones when excludeExpired is true.
     */
    @DebugLog
    public List<FtvVideoOffline> getFtvVideoOfflines(boolean excludeExpired) {

        return FtvOffline.with(getContext().getApplicationContext()).getVideos(excludeExpired);
    }

    /**
     * Builds playlist items from stored entries alone, setting only identity, title and download
     * state. This is the list used whenever there is no network.
     */
    @DebugLog
    public List<Video> getOfflineVideos(boolean excludeExpired) {
        List<Video> offlineVideos = new ArrayList<>();
        List<FtvVideoOffline> videos = getFtvVideoOfflines(excludeExpired);

        for (FtvVideoOffline ftvVideoOffline : videos) {
            OfflineVideo offlineVideo = new OfflineVideo();
            offlineVideo.identity = ftvVideoOffline.value;
            offlineVideo.title = ftvVideoOffline.getTitle();

            setVideoState(offlineVideo);

            offlineVideos.add(offlineVideo);
        }

        return offlineVideos;
    }

    /**
     * While offline no work is possible, so completion is reported at once. Online, the server
     * playlist decides what to download and delete. A refresh is always posted, including on the
     * early return.
     */
    @DebugLog
    private void startOfflineVideosDownload(Hero hero, Class notificationActivity) {

        if (!LudoNetworkManager.isNetworkAvailable()) {
            EventBus.getDefault().post(new DownloadVideosCompleteEvent(hero));
        } else {

            // Set before any download starts, so that the receiver's success branch can start
            // playback.
            mLaunchDownloadManualMode = true;

            List<Video> videos = retrieveOfflineVideoPlaylist();
            if (videos == null) {
                EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
                return;
            }
            //download or delete videos
            Map<String, List<String>> result = filterVideosToProcess(videos, getFtvVideoOfflines());

            List<String> videosToDownload = result.get(KEY_VIDEOS_TO_DOWNLOAD);
            downloadVideos(videosToDownload, notificationActivity);
            deleteOfflineVideos(result.get(KEY_VIDEOS_TO_DELETE));

            //check and notify the downloads are complete (nothing left to download, every video valid)
            checkAndNotifyVideoDownloadsComplete(hero, videos, result, videosToDownload);
        }

        EventBus.getDefault().post(new RequestUpdateOfflineVideosEvent());
    }


    public FtvVideoOffline getFtvVideoOffline(String videoId) {
        return FtvOffline.with(getContext().getApplicationContext()).getVideo(videoId);
    }

    /**
     * Sorts server videos against stored entries. Example: server [A, B, C]; stored A Valid, B
     * Expired and D. A goes to valid, B to delete, C to download, and D, which is stored but not
     * listed, also to delete. Listed videos that are in progress go in no list. A duplicated
     * server entry is added twice.
     */
    Map<String, List<String>> filterVideosToProcess(List<Video> videos, List<FtvVideoOffline> localVideos) {
        FtvVideoOffline ftvVideoOffline;

        List<FtvVideoOffline> localVideosUnused = new ArrayList<>(localVideos);
        List<String> videosToDownload = new ArrayList<>();
        List<String> videosToDelete = new ArrayList<>();
        List<String> validVideos = new ArrayList<>();
        Map<String, List<String>> result = new HashMap<>();

        FtvOffline.VideoState localState;

        for (Video video : videos) {
            ftvVideoOffline = getFtvVideoOfflineByVideo(video, localVideos);
            // State is read for every video, even those with no stored entry.
            localState = getLocalOfflineVideoState(video.identity);

            if (ftvVideoOffline == null) {
                videosToDownload.add(video.identity);
                continue;
            }

            // What remains in localVideosUnused after the loop is stored but no longer listed.
            localVideosUnused.remove(ftvVideoOffline);


            if (localState == FtvOffline.VideoState.Failed) {
                videosToDownload.add(video.identity);
                continue;
            }

            if (localState == FtvOffline.VideoState.Expired) {
                videosToDelete.add(video.identity);
                continue;
            }

            if (localState == FtvOffline.VideoState.Valid) {
                validVideos.add(video.identity);
            }

        }


        for (FtvVideoOffline ftvVideoOffline1 : localVideosUnused) {
            videosToDelete.add(ftvVideoOffline1.value);
        }

        result.put(KEY_VIDEOS_TO_DOWNLOAD, videosToDownload);
        result.put(KEY_VIDEOS_TO_DELETE, videosToDelete);
        result.put(KEY_VALID_VIDEOS, validVideos);

        return result;
    }

    /**
     * Library state for one stored video id.
     */
    public FtvOffline.VideoState getLocalOfflineVideoState(String videoId) {
        return FtvOffline.with(getContext().getApplicationContext()).getState(videoId);
    }

    /**
     * Completion needs nothing to download and every playlist video valid. Example: 3 listed and 3
     * valid posts the event, while 3 listed with one still in progress gives 2 valid and posts
     * nothing. An empty playlist gives 0 == 0 and posts.
     */
    private void checkAndNotifyVideoDownloadsComplete(Hero hero, List<Video> videos, Map<String, List<String>> result, List<String> videosToDownload) {
        int validOfflineVideos = result.get(KEY_VALID_VIDEOS).size();

        if (videosToDownload.size() == 0 && videos.size() == validOfflineVideos) {
            EventBus.getDefault().post(new DownloadVideosCompleteEvent(hero));
        }
    }

    /**
     * Deletes one stored video through the library.
     */
    @DebugLog
    private void deleteOfflineVideo(String videoId) {
        FtvOffline.with(getContext().getApplicationContext()).delete(videoId);
    }

    /**
     * Deletes each id in order.
     */
    @DebugLog
    private void deleteOfflineVideos(List<String> videos) {

        for (String video : videos) {
            deleteOfflineVideo(video);
        }
    }

    /**
     * Starts one download per id, each with its own notification intent.
     */
    private void downloadVideos(List<String> videosToDownload, Class notificationActivity) {
        for (String video : videosToDownload) {
            launchOfflineVideosDownload(video, notificationActivity);
        }
    }

    /**
     * Hands the download to the library together with the intent its status notification opens.
     */
    @DebugLog
    private void launchOfflineVideosDownload(String videoId, Class notificationActivity) {
        FtvOffline.with(getContext().getApplicationContext()).download(videoId, getNotificationPendingIntent(getContext(), videoId, notificationActivity));
    }

    /**
     * A null state leaves the video's state as it was. Failed, Expired and any other state not
     * handled above map to 1. Only OfflineVideo items carry a progress value.
     */
    private void setVideoState(Video video) {
        FtvOffline.VideoState videoState = FtvOffline.with(getContext().getApplicationContext()).getState(video.identity);
        if (videoState != null) {
            // 0: downloaded, 2: downloading, 1: to download
            if (videoState == FtvOffline.VideoState.Valid) {
                video.setState(0);
            } else if (videoState == FtvOffline.VideoState.InProgress || videoState == FtvOffline.VideoState.Pending || videoState == FtvOffline.VideoState.Started) {
                video.setState(PROGRESS_STATE);
                if (video instanceof OfflineVideo) {
                    ((OfflineVideo) video).setProgress(getVideoProgress(video.identity));
                }
            } else {
                video.setState(1);
            }
        }

    }

    /**
     * Download progress as reported by the library.
     */
    private int getVideoProgress(String identity) {
        return FtvOffline.with(getContext()).getProgress(identity);
    }

    /**
     * Sets the state of each item; a null playlist is ignored, which covers a failed fetch.
     */
    private void setVideosState(List<Video> playlist) {
        if (playlist == null) {
            return;
        }

        for (Video video : playlist) {
            setVideoState(video);
        }

    }


    /**
     * Loads the playlist with the event's deep-link and autoplay flags.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LoadOfflineVideosEvent event) {
        loadOfflineVideos(event.isFromDeepLink(), event.isAutoPlay());
    }

    /**
     * Posts on the default EventBus.
     */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Publishes the playlist or an error. A null list and an empty list each post their own
     * exception, and the empty case also sends a stat. With a usable list, the video currently
     * playing is kept selected by identity, because its position may change in the new list.
     */
    private void loadOfflineVideos(boolean isFromDeepLink, boolean isAutoplay) {
        List<Video> videos = LudoOfflineManager.getInstance(getContext().getApplicationContext()).retrieveOfflineVideoPlaylist();
        if (videos == null) {
            post(new OfflineVideosLoadedEvent(new Exception("List null error")));
        } else if (videos.size() == 0) {
            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.OFFLINE_EMPTY_PLAYLIST_ERROR));
            post(new OfflineVideosLoadedEvent(new Exception("List empty error")));
        } else {

            if (!LudoNetworkManager.isNetworkAvailable()) {
                preDefineOfflineVideoImageUrl(videos, LudoOfflineManager.getInstance(getContext()).getFtvVideoOfflines(true), mContext);
            }

            // The current video is read from the previous list before it is replaced below;
            // reading it afterwards would give the entry at the old index in the new list.
            Video currentVideo = null;

            if (mCurrentFtvOfflinePosition != -1 && mOfflineVideoList != null && mOfflineVideoList.size() > 0 && mCurrentFtvOfflinePosition < mOfflineVideoList.size()) {
                // The position may come from a different or longer list, so it is checked against
                // the end of the list.
                currentVideo = mOfflineVideoList.get(mCurrentFtvOfflinePosition);
            }

            mOfflineVideoList = videos;
            post(new OfflineVideosLoadedEvent(null, videos));

            // Autoplay starts from the stored videos. Without autoplay, only the title and the
            // position of the current video are restored.
            if (isAutoplay) {
                launchOfflineVideoPlaylist(LudoOfflineManager.getInstance(getContext()).getFtvVideoOfflines(true));
            } else {
                if (currentVideo != null) {

                    Video firstAvailableVideo = currentVideo;
                    Video updatedCurrentVideo = VideoUtils.getVideoById(firstAvailableVideo.identity, mOfflineVideoList);

                    if (updatedCurrentVideo == null) {
                        updatedCurrentVideo = firstAvailableVideo;
                    }

                    setVideoTitle(updatedCurrentVideo);

                    // The position and mCurrentFtvOfflinePosition change only if the video is
                    // still in the new list.
                    int nextVideoPosition = VideoUtils.getVideoIndexById(firstAvailableVideo.identity, mOfflineVideoList);
                    if (nextVideoPosition != -1) {
                        SetPlayListItemPositionEvent positionEvent = new SetPlayListItemPositionEvent(nextVideoPosition);
                        post(positionEvent);

                        mCurrentFtvOfflinePosition = nextVideoPosition;
                    }
                }
            }
        }
    }

    /**
     * Hero name with the title when a hero name is set, otherwise the title alone; null is
     * ignored.
     */
    private void setVideoTitle(Video video) {
        if (video == null) {
            return;
        }

        if (video.hero != null && !TextUtils.isEmpty(video.hero.name)) {
            post(new SetOfflineVideoTitleEvent(video.hero.name, video.title));
        } else {
            post(new SetOfflineVideoTitleEvent(video.title, null));
        }
    }

    /**
     * A reload always autoplays and never comes from a deep link.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OfflineReloadEvent event) {
        loadOfflineVideos(false, true);
    }

    /**
     * Fetches the playlist and indexes it directly. The position must lie within the list, and an
     * empty list or failed fetch gives null.
     */
    private Video getOfflineVideoByPlayListPosition(int position) {

        Video video = null;
        List<Video> videos = LudoOfflineManager.getInstance(getContext()).retrieveOfflineVideoPlaylist();
        if (videos != null && videos.size() > 0) {
            video = videos.get(position);
        }

        return video;
    }

    /**
     * The given list is used when not null; otherwise the playlist is fetched. The same range rule
     * applies.
     */
    private Video getOfflineVideoByPlayListPosition(int position, List<Video> videos) {

        Video video = null;
        if (videos == null) {
            videos = LudoOfflineManager.getInstance(getContext()).retrieveOfflineVideoPlaylist();
        }

        if (videos != null && videos.size() > 0) {
            video = videos.get(position);
        }

        return video;
    }

    /**
     * Uses the last loaded list when there is one, else a fresh fetch, indexed by
     * mCurrentFtvOfflinePosition.
     */
    @Deprecated
    public Video getCurrentOfflineVideo() {
        return mOfflineVideoList != null ? getCurrentOfflineVideoByList(mOfflineVideoList) : getOfflineVideoByPlayListPosition(mCurrentFtvOfflinePosition);
    }

    private Video getCurrentOfflineVideoByList(List<Video> videos) {
        return getOfflineVideoByPlayListPosition(mCurrentFtvOfflinePosition, videos);
    }

    /**
     * First video whose identity equals the given one, or null.
     */
    private Video getOfflineVideoById(List<Video> playlist, String identity) {

        for (Video video : playlist) {
            if (video.identity.equals(identity)) {
                return video;
            }
        }

        return null;
    }

    /**
     * Plays the first available video, not the one after the current position. When nothing is
     * available the position becomes -1 and the video is null.
     */
    public void playNextVideoOffline() {
        FtvVideo nextVideo = LudoOfflineManager.getInstance(getContext().getApplicationContext()).getFirstAvailableVideo();
        int nextVideoPosition = LudoOfflineManager.getInstance(getContext().getApplicationContext()).getFirstAvailableVideoPosition();

        mCurrentFtvOfflinePosition = nextVideoPosition;
        VideoPlayerPlayVideoEvent playNextVideoEvent = new VideoPlayerPlayVideoEvent(nextVideoPosition, nextVideo);
        post(playNextVideoEvent);
    }

    /**
     * Picks one of three paths. When every playlist entry is stored and valid, the title comes
     * from the first entry. When only some are, the title comes from the entry at the new
     * position. With nothing stored, an empty playlist is sent with position -1 and the download
     * prompt is shown.
     */
    @DebugLog
    private void launchOfflineVideoPlaylist(List<FtvVideoOffline> ftvVideoOfflines) {

        SetOfflineVideosPlaylistEvent setOfflinesVideoPlaylistEvent;

        if (ftvVideoOfflines.size() == 0) {
            mCurrentFtvVideosList = new FtvVideoOffline[]{};
        } else {
            // toArray allocates a new array of the list's size when the one passed is too small,
            // so the array holds every entry.
            mCurrentFtvVideosList = ftvVideoOfflines.toArray(new FtvVideoOffline[ftvVideoOfflines.size() - 1]);
        }

        List<Video> videos = LudoOfflineManager.getInstance(getContext()).retrieveOfflineVideoPlaylist();
        if (videos == null) {
            videos = mOfflineVideoList;
        }

        String heroName;

        // A failed fetch falls back to the list last loaded.
        if (LudoOfflineManager.getInstance(getContext()).hasLocalVideos() && LudoOfflineManager.getInstance(getContext()).getOfflineVideos(true).size() == videos.size()) {

            playNextVideoOffline();
            Video firstVideo = videos.get(0);

            if (firstVideo != null && firstVideo.hero != null) {
                heroName = firstVideo.hero.name;
                post(new SetOfflineVideoTitleEvent(heroName, firstVideo.title));
            }

        } else if (LudoOfflineManager.getInstance(getContext()).getOfflineVideos(true).size() > 0) {

            playNextVideoOffline();

            Video nextVideo = mCurrentFtvOfflinePosition >= 0 && mCurrentFtvOfflinePosition < videos.size() ? videos.get(mCurrentFtvOfflinePosition) : null;

            if (nextVideo != null && nextVideo.hero != null) {
                heroName = nextVideo.hero.name;
                post(new SetOfflineVideoTitleEvent(heroName, nextVideo.title));
            }

        } else {
            setOfflinesVideoPlaylistEvent = new SetOfflineVideosPlaylistEvent(mCurrentFtvVideosList, -1, mHero);
            post(setOfflinesVideoPlaylistEvent);
            post(new ShowDownloadMessageEvent());
        }

    }

    /**
     * Overrides the tracked position without a range check; later lookups index lists with it.
     */
    public void setPosition(int position) {
        mCurrentFtvOfflinePosition = position;
    }

    /**
     * Creates the offline hero on first call and returns the same one afterwards.
     */
    public Hero getOfflineHero() {
        if (mHero == null) {
            mHero = createOfflineHero();
        }
        return mHero;
    }
}
