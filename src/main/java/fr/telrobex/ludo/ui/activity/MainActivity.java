package fr.telrobex.ludo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.telrobex.jeunesse.core.event.CheckConnectivityEvent;
import fr.telrobex.jeunesse.core.event.NetworkAvailabilityChangedEvent;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.ApplicationLaunchedEvent;
import fr.telrobex.ludo.event.action.HideBottomNavigationEvent;
import fr.telrobex.ludo.event.action.ShowBottomNavigationEvent;
import fr.telrobex.ludo.event.heroes.HeroSelectedEvent;
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.heroes.HeroesLoadedEvent;
import fr.telrobex.ludo.event.heroes.LoadHeroesEvent;
import fr.telrobex.ludo.event.news.LoadNewsEvent;
import fr.telrobex.ludo.event.news.NewsLoadedEvent;
import fr.telrobex.ludo.event.news.NewsSelectedEvent;
import fr.telrobex.ludo.event.offline.GetOfflineVideosStatus;
import fr.telrobex.ludo.event.offline.StartOfflineVideosDownload;
import fr.telrobex.ludo.event.player.PauseVideoPlayerEvent;
import fr.telrobex.ludo.event.player.ResumeVideoPlayerEvent;
import fr.telrobex.ludo.event.playlist.LoadOfflineVideosEvent;
import fr.telrobex.ludo.event.tracking.CallAudienceURLEvent;
import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.manager.LudoGaManager;
import fr.telrobex.ludo.manager.LudoHeroesManager;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.ui.adapter.HeroesAdapter;
import fr.telrobex.ludo.ui.adapter.HeroesListItemDecoration;
import fr.telrobex.ludo.ui.fragment.ErrorFragment;
import fr.telrobex.ludo.ui.fragment.ErrorOfflineFragment;
import fr.telrobex.ludo.ui.fragment.player.OfflineVideoPlayerFragment;
import fr.telrobex.ludo.ui.fragment.video.OfflineVideosListFragment;
import fr.telrobex.ludo.util.HeroUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher screen with two parts switched by the tabs at the bottom: the home (news header and
 * heroes grid) and "My videos" (offline player and list). A hero or a news item opens HeroActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by HeroActivity. openHero here always sets it to false.
     */
    public static final String EXTRA_FROM_DEEP_LINK = "fromDeepLink";

    /**
     * Tab positions, matching the order in which the tabs are added in onCreate.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_MY_VIDEOS = 1;

    private RecyclerView mHeroesRecyclerView;
    private View mHomeLayout;
    private View mMyVideosLayout;
    private TabLayout mTabs;

    private HeroesAdapter mHeroesAdapter;
    /**
     * News from the last NewsLoadedEvent, kept until the heroes arrive so the adapter can build
     * the header from them.
     */
    private List<News> mNews;

    /**
     * Set once My videos has been shown: later visits resume the player instead of restarting the
     * playlist.
     */
    private boolean mMyVideosShown = false;

    /**
     * The broadcast's content is not read. The check itself is left to the CheckConnectivityEvent
     * subscribers.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new CheckConnectivityEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mHomeLayout = findViewById(R.id.home_layout);
        mMyVideosLayout = findViewById(R.id.my_videos_layout);

        // Number of hero cells per row. The resource can differ between configurations.
        final int spanCount = getResources().getInteger(R.integer.heroes_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The news header takes a whole row.
                return position == 0 ? spanCount : 1;
            }
        });
        mHeroesRecyclerView = (RecyclerView) findViewById(R.id.heroes_recyclerview);
        mHeroesRecyclerView.setLayoutManager(layoutManager);
        mHeroesRecyclerView.addItemDecoration(new HeroesListItemDecoration(getResources().getDimensionPixelSize(R.dimen.heroes_spacing), true));

        findViewById(R.id.download_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the download gets the offline hero as it is now.
                Hero offlineHero = LudoOfflineManager.getInstance(getApplicationContext()).getOfflineHero();
                EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.CLICK_OFFLINE_DOWNLOAD_ALL_VIDEOS));
                EventBus.getDefault().post(new StartOfflineVideosDownload(offlineHero, MainActivity.class));
            }
        });

        mTabs = (TabLayout) findViewById(R.id.main_tabs);
        // Added unselected, so no showPart runs until selectPart picks the starting tab at the end
        // of onCreate.
        mTabs.addTab(mTabs.newTab().setText(R.string.tab_home), false);
        mTabs.addTab(mTabs.newTab().setText(R.string.tab_my_videos), false);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Fires only when the tab changes. Selecting the current tab again goes to
                // onTabReselected, which does nothing.
                showPart(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (savedInstanceState == null) {
            // Added now, so the fragments are on the bus before the loads below are answered.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_error_container, new ErrorFragment())
                    .add(R.id.offline_player_container, new OfflineVideoPlayerFragment())
                    .add(R.id.offline_error_fragment_container, new ErrorOfflineFragment())
                    .add(R.id.offline_list_container, new OfflineVideosListFragment())
                    .commitNow();
        }

        // Registered here as well as in onStart, so this activity already receives the replies to
        // the posts below. onStart skips the registration when it is already done.
        EventBus.getDefault().register(this);
        // Registered until onDestroy, so connectivity is followed while HeroActivity is on top.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        EventBus.getDefault().post(new ApplicationLaunchedEvent());
        EventBus.getDefault().post(new CallAudienceURLEvent());
        // The heroes are asked for once the news are in (see NewsLoadedEvent), which is also how
        // ErrorFragment's reload, posting LoadNewsEvent, reloads the whole home.
        EventBus.getDefault().post(new LoadNewsEvent());

        // Done last, once the tabs, layouts and fragments exist, because the first showPart uses
        // them.
        selectPart(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent() later returns the newest intent.
        setIntent(intent);
        // If the intent picks the tab that is already selected, showPart does not run again.
        selectPart(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start this is already registered, from onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A hero can be selected again after coming back from HeroActivity.
        if (mHeroesAdapter != null) {
            mHeroesAdapter.setHeroIsSelected(false);
        }
        LudoGaManager.getInstance(getApplicationContext()).startReport(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LudoGaManager.getInstance(getApplicationContext()).stopReport(this);
        // While stopped this activity receives no bus events. Only the connectivity receiver stays
        // active, until onDestroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering the same receiver twice throws.
        unregisterReceiver(mConnectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mHeroesAdapter != null) {
            mHeroesAdapter.updateOrientation(newConfig);
        }
    }

    //region EVENT BUS

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsLoadedEvent event) {
        // A failed news load leaves the header empty; the heroes are loaded anyway.
        mNews = event.getNews();
        EventBus.getDefault().post(new LoadHeroesEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeroesLoadedEvent event) {
        // Errors are shown by ErrorFragment from the ErrorEvent the manager posts; a load that
        // succeeds unlocks and hides it.
        if (event.getError() == null) {
            // A new adapter on each successful load, so a reload replaces the heroes and the news
            // header together. A non-null adapter also marks the home as loaded.
            mHeroesAdapter = new HeroesAdapter(event.getHeroesList(), mNews, this);
            mHeroesRecyclerView.setAdapter(mHeroesAdapter);
            EventBus.getDefault().post(new ErrorEvent(4));
            EventBus.getDefault().post(new ErrorEvent(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkAvailabilityChangedEvent event) {
        // The no-network error has no reload button: a home that never loaded loads once the
        // network is back.
        if (event.isAvailable() && mHeroesAdapter == null) {
            // Stops once a load has succeeded, because mHeroesAdapter is then set.
            EventBus.getDefault().post(new LoadNewsEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeroSelectedEvent event) {
        // Both a hero and a news item open the hero's screen, with fromDeepLink false.
        openHero(event.getHero());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsSelectedEvent event) {
        openHero(event.getHero());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideBottomNavigationEvent event) {
        // While the tabs are hidden the user cannot switch parts, until ShowBottomNavigationEvent.
        mTabs.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBottomNavigationEvent event) {
        mTabs.setVisibility(View.VISIBLE);
    }

    //endregion

    //region PRIVATE METHODS

    /**
     * The download notification's intent carries the offline video id and opens My videos;
     * anything else opens the home.
     */
    private void selectPart(Intent intent) {
        // Only the presence of the extra is tested, not its value.
        boolean fromDownloadNotification = intent.hasExtra(LudoOfflineManager.EXTRA_OFFLINE_VIDEO_ID);
        // Both positions always exist, since both tabs are added in onCreate.
        mTabs.getTabAt(fromDownloadNotification ? TAB_MY_VIDEOS : TAB_HOME).select();
    }

    private void showPart(int part) {
        // Any position other than My videos shows the home.
        boolean isMyVideos = part == TAB_MY_VIDEOS;
        mHomeLayout.setVisibility(isMyVideos ? View.GONE : View.VISIBLE);
        mMyVideosLayout.setVisibility(isMyVideos ? View.VISIBLE : View.GONE);

        if (isMyVideos) {
            // The offline hero makes the managers handle the player and list as offline ones.
            LudoHeroesManager.getInstance(getApplicationContext()).setOfflineHero();
            // Read after setOfflineHero, then passed with the status request.
            Hero offlineHero = LudoOfflineManager.getInstance(getApplicationContext()).getOfflineHero();
            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.PAGE_MY_VIDEOS));
            EventBus.getDefault().post(new GetOfflineVideosStatus(offlineHero));
            // The second argument is true only on the first visit, which matches the restart
            // described on mMyVideosShown.
            EventBus.getDefault().post(new LoadOfflineVideosEvent(false, !mMyVideosShown));
            if (mMyVideosShown) {
                EventBus.getDefault().post(new ResumeVideoPlayerEvent());
            }
            // Set after the posts, so the first visit sends no ResumeVideoPlayerEvent.
            mMyVideosShown = true;
        } else {
            // The hidden offline player must not go on playing under the home.
            if (mMyVideosShown) {
                // Skipped before the first visit, which includes the home being selected from
                // onCreate.
                EventBus.getDefault().post(new PauseVideoPlayerEvent());
            }
            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.PAGE_HOME_START));
        }
    }

    private void openHero(Hero hero) {
        Intent intent = new Intent(this, HeroActivity.class);
        // A null hero throws here.
        intent.putExtra(HeroUtils.HERO_ID_EXTRA_NAME, hero.id);
        intent.putExtra(EXTRA_FROM_DEEP_LINK, false);
        startActivity(intent);
    }

    //endregion
}
