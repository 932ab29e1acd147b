/*
 * Coordinates hero, news and hero-playlist loading over the default EventBus. Each @Subscribe
 * handler runs on an async bus thread, calls a repository and answers by posting result, error or
 * tracking events. The handlers share mutable state: the cached hero list, the selected hero and
 * its index, the FtvVideo array last handed to the player and the list of videos that failed to
 * play. Loading a hero playlist sets the selected hero, converts its videos, resets the failure
 * list and posts LaunchVideosPlaylistEvent. Later player events (item started, error, episode
 * click) read that hero and array, so they act on whichever playlist was launched last.
 */
package fr.telrobex.ludo.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fr.telrobex.jeunesse.core.data.hero.HeroesDatastore;
import fr.telrobex.jeunesse.core.data.hero.HeroesRepository;
import fr.telrobex.jeunesse.core.data.news.NewsDatastore;
import fr.telrobex.jeunesse.core.data.news.NewsRepository;
import fr.telrobex.jeunesse.core.data.video.PlaylistDatastore;
import fr.telrobex.jeunesse.core.data.video.PlaylistRepository;
import fr.telrobex.jeunesse.core.manager.PlaylistManager;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.jeunesse.core.model.NewsTarget;
import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.ludo.event.ApplicationLaunchedEvent;
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.heroes.HeroSelectedEvent;
import fr.telrobex.ludo.event.heroes.HeroesLoadedEvent;
import fr.telrobex.ludo.event.heroes.LoadHeroesEvent;
import fr.telrobex.ludo.event.news.LoadNewsEvent;
import fr.telrobex.ludo.event.news.NewsClickEvent;
import fr.telrobex.ludo.event.news.NewsLoadedEvent;
import fr.telrobex.ludo.event.news.NewsSelectedEvent;
import fr.telrobex.ludo.event.offline.CancelOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.offline.StartOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.player.FtvVideoErrorEvent;
import fr.telrobex.ludo.event.player.PlayVideoIndexEvent;
import fr.telrobex.ludo.event.player.SetOfflineVideoTitleEvent;
import fr.telrobex.ludo.event.player.SetVideoTitleEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemStartedEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.ludo.event.player.VideoPlayerStartedEvent;
import fr.telrobex.ludo.event.playlist.ChangeEpisodePlaylistEvent;
import fr.telrobex.ludo.event.playlist.HeroPlaylistLoadedEvent;
import fr.telrobex.ludo.event.playlist.LaunchVideosPlaylistEvent;
import fr.telrobex.ludo.event.playlist.LoadHeroPlaylistEvent;
import fr.telrobex.ludo.event.playlist.RefreshHeroPlaylistEvent;
import fr.telrobex.ludo.event.playlist.SetPlayListItemPositionEvent;
import fr.telrobex.ludo.event.playlist.VideoPlaylistClickedEvent;
import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.manager.error.LoadHeroPlaylistException;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;

import hugo.weaving.DebugLog;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Heroes manager which handles all processes which are hero related (data fetching, data provisioning etc.)
 */
public class LudoHeroesManager extends PlaylistManager {

    /**
     * Created lazily by getInstance and then reused.
     */
    private static LudoHeroesManager sSingleton;

    /**
     * When filled by the LoadHeroesEvent handler it starts with a blank Hero at index 0; when
     * filled by getHeroById it holds only the repository's heroes.
     */
    private List<Hero> mHeroesList;
    private HeroesRepository mHeroesRepository;
    /**
     * Array last posted in LaunchVideosPlaylistEvent; its length is compared with the failure
     * count to decide whether to keep skipping to the next video.
     */
    private FtvVideo[] mCurrentFtvVideosList;
    /**
     * Holds each failing video once; it is cleared when a hero playlist is launched, so only
     * failures from the current playlist count toward the all-in-error length check.
     */
    private ArrayList<FtvVideo> mErrorFtvVideosList = new ArrayList<>();
    /**
     * Selected hero, written by selection, news clicks, playlist loading and setOfflineHero, and
     * read by most player handlers.
     */
    private Hero mHero;
    private int mHeroIndex;
    private final EventBus mEventBus = EventBus.getDefault();
    private PlaylistRepository mPlaylistRepository;
    /**
     * Hero last tagged with PAGE_HOME_SELECT_VIDEO, compared by reference so repeated player
     * starts for the same object send a single tag.
     */
    private Hero mLastTaggedHero;

    public LudoHeroesManager(Context context) {
        super(context);
        // The instance subscribes as soon as it is built and stays subscribed until destroy is
        // called.
        EventBus.getDefault().register(this);
        mHeroesRepository = new HeroesRepository(new HeroesDatastore(context, "ludo"));
        mPlaylistRepository = new PlaylistRepository(new PlaylistDatastore(context, "ludo"));
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context is used only on that
     * first call.
     */
    public static synchronized LudoHeroesManager getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new LudoHeroesManager(context);
        }
        return sSingleton;
    }

    @DebugLog
    private static boolean isAllVideosInError(FtvVideo[] currentFtvVideos, List<FtvVideo> errorFtvVideosList) {
        boolean isAllVideosInError = false;
        if (currentFtvVideos != null && errorFtvVideosList != null) {
            isAllVideosInError = currentFtvVideos.length == errorFtvVideosList.size();
        }
        return isAllVideosInError;
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Deprecated
    public Hero getSelectedHero() {
        return mHero;
    }

    /**
     * Posts on the default bus, so this class's own ASYNC handlers also receive events posted
     * here, each on a separate thread.
     */
    public void post(Object o) {
        mEventBus.post(o);
    }

    @Deprecated
    public void resetHero() {
        mHero = null;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LoadHeroesEvent event) {
        if (!LudoNetworkManager.getInstance(getContext().getApplicationContext()).checkNetwork()) {
            invokeHeroError(new UnknownHostException());
        } else {
            loadConfiguration();
            try {
                mHeroesList = mHeroesRepository.getHeroes();
                // Shifts every repository hero up one position in the list that is cached and
                // posted.
                mHeroesList.add(0, new Hero());
                post(new HeroesLoadedEvent(mHeroesList));
            } catch (Exception e) {
                // The failure is delivered twice: once inside HeroesLoadedEvent for the listener
                // and once as an ErrorEvent.
                post(new HeroesLoadedEvent(e));
                invokeHeroError(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LoadNewsEvent event) {
        try {
            NewsRepository newsRepository = new NewsRepository(new NewsDatastore(getContext(), "ludo"));
            post(new NewsLoadedEvent(newsRepository.getNews()));
        } catch (Exception e) {
            post(new NewsLoadedEvent(e));
            invokeHeroError(e);
        }
    }

    /**
     * UnknownHostException maps to error code 2 and anything else to 0; because
     * retrieveHeroEpisodeList wraps its throwable in a new Exception, calls from there always take
     * the 0 branch.
     */
    private void invokeVideosError(Exception e) {
        if (e instanceof UnknownHostException) {
            EventBus.getDefault().post(new ErrorEvent(2));
        } else {
            EventBus.getDefault().post(new ErrorEvent(0));
        }
    }

    /**
     * Same split as invokeVideosError, but non-network failures use code 5.
     */
    private void invokeHeroError(Exception e) {
        if (e instanceof UnknownHostException) {
            EventBus.getDefault().post(new ErrorEvent(2));
        } else {
            EventBus.getDefault().post(new ErrorEvent(5));
        }
    }

    /**
     * Loads configuration only when the config manager is not yet initialized, so repeated
     * requests do not reload it.
     */
    private void loadConfiguration() {
        LudoConfigManager configManager = LudoConfigManager.with(mContext);
        if (!configManager.isInitialized()) {
            configManager.loadConfiguration();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LoadHeroPlaylistEvent event) {
        loadConfiguration();
        String heroId = event.getHeroId();
        Hero hero = getHeroById(heroId);
        if (hero == null) {
            if (mHeroesList == null) {
                Exception exception = new LoadHeroPlaylistException("Hero playlist loading error!");
                post(new HeroPlaylistLoadedEvent(exception));
                invokeVideosError(exception);
            } else {
                mCurrentFtvVideosList = new FtvVideo[0];
                post(new LaunchVideosPlaylistEvent(mCurrentFtvVideosList, -1, null));
                Exception exception = new LoadHeroPlaylistException("Hero playlist loading error!");
                post(new HeroPlaylistLoadedEvent(exception));
                invokeVideosError(exception);
                if (event.getFromDeepLink()) {
                    // The id is tagged because no hero name is available on this path.
                    trackHeroFromDeepLink(heroId, true);
                }
            }
        } else {
            retrieveHeroEpisodeList(heroId, hero, event.getFromDeepLink());
            if (event.getFromDeepLink()) {
                // mHero is the found hero here, since retrieveHeroEpisodeList assigns it before
                // fetching.
                trackHeroFromDeepLink(mHero.name, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @DebugLog
    public void onEvent(HeroSelectedEvent event) {
        // A null hero is ignored, leaving the previous index and hero unchanged.
        if (event.getHero() != null) {
            mHeroIndex = event.getPosition();
            mHero = event.getHero();
            post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_VIDEO, event.getHero().name, event.getPosition()));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(NewsClickEvent event) {
        News newsItem = event.getNews();
        if (newsItem != null) {
            NewsTarget target = newsItem.getTarget();
            // Only targets of type "heroes" with a reference are resolved; the reference slug is
            // used as the hero id.
            if (target != null && target.getType().equals("heroes") && target.getReference() != null) {
                // mHero is assigned even when the slug matches no hero, which leaves it null and
                // skips both posts.
                mHero = getHeroById(target.getReference().getSlug());
                if (mHero != null) {
                    EventBus.getDefault().post(new NewsSelectedEvent(mHero));
                    post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_NEWS, event.getNews(), mHero.name));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ApplicationLaunchedEvent event) {
        // Warms the repository cache; the returned heroes are not stored.
        prefetchData();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(VideoPlayerStartedEvent event) {
        if (mHero == null) {
            return;
        }
        boolean isNotOffline = !HeroUtils.isOfflineType(mHero);
        // Offline heroes are never tagged, and an online hero is tagged only once until a
        // different Hero object becomes selected.
        boolean shouldTrackHero = isNotOffline && mLastTaggedHero != mHero;
        if (shouldTrackHero) {
            mLastTaggedHero = mHero;
            post(new TagStatEvent(TagStatEvent.STAT_TAG.PAGE_HOME_SELECT_VIDEO, mHero.name));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(VideoPlayListItemStartedEvent event) {
        if (HeroUtils.isOfflineType(mHero)) {
            return;
        }
        if (mHero != null) {
            // The position is forwarded before the video lookup, so it is posted even when no
            // matching video is found.
            post(new SetPlayListItemPositionEvent(event.getPosition()));

            // Reloads the hero's playlist from the repository on every started item.
            Video video = getVideoByPlayListPosition(event.getPosition());
            if (video != null) {
                post(new TagStatEvent(TagStatEvent.STAT_TAG.PAGE_HOME_SELECT_EPISODE, mHeroIndex, mHero.name, video.title, video.type));
                post(new SetVideoTitleEvent(mHero.name, video.title));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(FtvVideoErrorEvent event) {
        // A video is counted once. Example: with 3 videos, failures on the first two give 2 of 3,
        // so the next index is played; a failure on the third makes the counts equal and playback
        // stops advancing.
        if (!mErrorFtvVideosList.contains(event.getFtvVideoOnError())) {
            mErrorFtvVideosList.add(event.getFtvVideoOnError());
            if (!isAllVideosInError(mCurrentFtvVideosList, mErrorFtvVideosList) && !event.isLastVideoInPlayList()) {
                post(new PlayVideoIndexEvent(event.getNextIndex()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RefreshHeroPlaylistEvent event) {
        // Nothing happens until a hero has been selected or loaded.
        if (mHero != null) {
            retrieveAndLaunchHeroVideos(mHero);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(VideoPlaylistClickedEvent event) {
        Video video = event.getVideo();
        if (video == null) {
            return;
        }
        // State 0 means playable; state 1 starts a download and any other state cancels one, but
        // only while the network is marked available.
        if (isVideoValid(video)) {
            int position = event.getVideoPosition();
            if (HeroUtils.isOfflineType(mHero)) {
                post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_HERO_OFFLINE_SELECT_EPISODE, mHeroIndex, mHero.name, event.getVideo().title));
            } else {
                post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_EPISODE, mHeroIndex, mHero.name, event.getVideo().title, position));
            }
            // Offline heroes play the stored FtvVideoOffline and record its position in the
            // offline manager; online heroes only ask the current playlist to jump to the
            // position.
            if (HeroUtils.isOfflineType(mHero)) {
                FtvVideoOffline ftvVideoOffline = LudoOfflineManager.getInstance(getContext()).getFtvVideoOffline(video.identity);
                LudoOfflineManager.getInstance(getContext()).setPosition(position);
                post(new VideoPlayerPlayVideoEvent(position, ftvVideoOffline));
                if (video.hero != null) {
                    String heroName = video.hero.name;
                    post(new SetOfflineVideoTitleEvent(heroName, video.title));
                }
            } else {
                post(new ChangeEpisodePlaylistEvent(position));
            }
        } else if (LudoNetworkManager.isNetworkAvailable()) {
            if (isVideoFailed(video)) {
                post(new StartOfflineVideoDownloadEvent(video.identity));
                post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_HERO_OFFLINE_DOWNLOAD_EPISODE, mHeroIndex, mHero.name, video.title));
            } else {
                post(new CancelOfflineVideoDownloadEvent(video.identity));
                post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_OFFLINE_CANCEL_DOWNLOAD_EPISODE, mHeroIndex, mHero.name, video.title));
            }
        }
    }

    private boolean isVideoValid(Video video) {
        return video.getState() == 0;
    }

    private boolean isVideoFailed(Video video) {
        return video.getState() == 1;
    }

    private void retrieveHeroEpisodeList(String heroId, Hero hero, boolean fromDeepLink) {
        // The hero is selected before the fetch, so it stays selected even when loading fails.
        try {
            mHero = hero;
            List<Video> videoList = mPlaylistRepository.getVideosByHeroId(heroId);
            // The player is launched before listeners receive HeroPlaylistLoadedEvent;
            // retrieveAndLaunchHeroVideos uses the reverse order.
            launchHeroVideoPlaylist(getFtvVideos(videoList));
            post(new HeroPlaylistLoadedEvent(hero, videoList));
            if (fromDeepLink) {
                trackHeroFromDeepLink(mHero.name, false);
            }
        } catch (Throwable throwable) {
            // Throwable is caught, so errors as well as exceptions become a failed
            // HeroPlaylistLoadedEvent plus an ErrorEvent.
            post(new HeroPlaylistLoadedEvent(throwable));
            invokeVideosError(new Exception(throwable));
        }
    }

    /**
     * Used for refreshes: failures are posted only in HeroPlaylistLoadedEvent, with no ErrorEvent
     * and no deep-link tag.
     */
    private void retrieveAndLaunchHeroVideos(Hero hero) {
        try {
            List<Video> videoList = mPlaylistRepository.getVideosByHeroId(hero.id);
            post(new HeroPlaylistLoadedEvent(hero, videoList));
            launchHeroVideoPlaylist(getFtvVideos(videoList));
        } catch (Throwable throwable) {
            post(new HeroPlaylistLoadedEvent(throwable));
        }
    }

    private Hero getHeroById(String heroId) {
        // An empty cached list is treated like a missing one and triggers a fetch.
        if (mHeroesList == null || mHeroesList.size() <= 0) {
            // No heroes cached yet: fetch them before looking up the hero
            try {
                // The fetched list has no blank first entry, and the index is computed against
                // this list.
                mHeroesList = mHeroesRepository.getHeroes();
                Hero hero = getHeroById(heroId, mHeroesList);
                if (hero != null) {
                    mHeroIndex = getHeroIndexById(heroId, mHeroesList);
                }
                return hero;
            } catch (Throwable throwable) {
                Log.e(LudoHeroesManager.class.getSimpleName(), "#getHeroById() Error!", throwable);
                return null;
            }
        } else {
            // The selected hero is returned directly when its id matches, without scanning the
            // list.
            if (mHero != null && mHero.id.equals(heroId)) {
                return mHero;
            } else {
                return getHeroById(heroId, mHeroesList);
            }
        }
    }

    /**
     * TextUtils.equals treats two null ids as equal, so a null heroId matches a hero whose id is
     * null.
     */
    private Hero getHeroById(String heroId, List<Hero> heroList) {
        for (Hero hero : heroList) {
            if (TextUtils.equals(hero.id, heroId)) {
                return hero;
            }
        }
        return null;
    }

    private int getHeroIndexById(String heroId, List<Hero> heroList) {
        return HeroUtils.getHeroIndexById(heroId, heroList);
    }

    /**
     * Videos with a null or empty identity are skipped, so the result can be shorter than the
     * input: 5 videos with one blank identity give 4 FtvVideos.
     */
    private ArrayList<FtvVideo> getFtvVideos(List<Video> videoList) {
        ArrayList<FtvVideo> ftvVideoList = new ArrayList<>();
        for (Video video : videoList) {
            if (!TextUtils.isEmpty(video.identity)) {
                ftvVideoList.add(FtvVideo.createFromId(video.identity));
            }
        }
        return ftvVideoList;
    }

    /**
     * The position indexes the repository's full video list for the selected hero; an empty list
     * gives null.
     */
    private Video getVideoByPlayListPosition(int position) {
        if (mHero != null) {
            List<Video> playList = retrieveCurrentHeroPlaylist();
            if (playList != null && playList.size() > 0) {
                return playList.get(position);
            }
        }
        return null;
    }

    @DebugLog
    private void launchHeroVideoPlaylist(ArrayList<FtvVideo> ftvVideosList) {
        // Clearing first means only failures from this playlist count toward the all-in-error
        // check.
        mErrorFtvVideosList.clear();
        if (ftvVideosList.size() == 0) {
            mCurrentFtvVideosList = new FtvVideo[0];
        } else {
            // The passed array is one slot shorter than the list, so toArray allocates and returns
            // a new array of full length: 4 items give a 4-element array.
            mCurrentFtvVideosList = ftvVideosList.toArray(new FtvVideo[ftvVideosList.size() - 1]);
        }
        // Carries the current hero index and hero, so those must be set before this call.
        post(new LaunchVideosPlaylistEvent(mCurrentFtvVideosList, mHeroIndex, mHero));
    }

    /**
     * Prefetches data into the caches.
     */
    private void prefetchData() {
        try {
            mHeroesRepository.getHeroes();
        } catch (Exception ignored) {
            Log.w(LudoHeroesManager.class.getSimpleName(), "Couldn't get heroes.", ignored);
        }
    }

    /**
     * Any repository failure yields an empty list, which getVideoByPlayListPosition treats as no
     * video.
     */
    private List<Video> retrieveCurrentHeroPlaylist() {
        try {
            return mPlaylistRepository.getVideosByHeroId(mHero.id);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private void trackHeroFromDeepLink(String heroName, boolean error) {
        if (error) {
            post(new TagStatEvent(TagStatEvent.STAT_TAG.DEEP_LINK_SELECT_HERO_ERROR, heroName));
        } else {
            post(new TagStatEvent(TagStatEvent.STAT_TAG.DEEP_LINK_SELECT_HERO, heroName));
        }
    }

    public void setOfflineHero() {
        // Once set, the handlers that check HeroUtils.isOfflineType take their offline branches.
        mHero = LudoOfflineManager.getInstance(getContext()).getOfflineHero();
    }
}
