/*
 * Drives MainActivity under Robolectric against BackendStandIn and checks what the screen shows: a
 * tapped news item opening HeroActivity, My videos rows with a download icon that follows each
 * video's offline state, a failed load whose error survives leaving and reopening the app and
 * whose reload button loads again, and connectivity broadcasts toggling the home error. Every test
 * keeps its ActivityController in mHome so tearDown can wind it down. The helpers tap, find and
 * setNetwork work on real views and on the ConnectivityManager that LudoNetworkManager reads, so
 * each check goes through the same paths a user or the system would.
 */
package fr.telrobex.ludo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.ui.adapter.HeroVideosAdapter;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.player.offline.FtvOffline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backend.BackendStandIn;

/**
 * The home and My videos against the backend stand-in: news, My videos' list, a failed load and
 * its reload, connectivity changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test before any assertion, so tearDown can destroy the activity even when the
     * test fails midway.
     */
    private ActivityController<MainActivity> mHome;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each activity starts against BackendStandIn.
        TestHost.standIn();
    }

    @After
    public void tearDown() {
        // Null when no test built an activity, so nothing is wound down.
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
    }

    @Test
    public void tappingANewsItemOpensItsHero() throws Exception {
        mHome = openHome();
        MainActivity home = mHome.get();

        tap(home.getWindow().getDecorView(), "Tortue Verte en direct");

        // Peeking leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(TestHost.idleUntil(10000, () -> shadowOf(home).peekNextStartedActivity() != null));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HeroActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tortue", started.getStringExtra(HeroUtils.HERO_ID_EXTRA_NAME));
    }

    /**
     * A 2000dp-tall screen lets the RecyclerView lay out both rows; getChildCount counts only
     * laid-out rows.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myVideosListsTheOfflinePlaylistWithEachVideosState() throws Exception {
        mHome = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = mHome.get();

        tap(home.getWindow().getDecorView(), home.getString(R.string.tab_my_videos));

        RecyclerView list = home.findViewById(R.id.offline_list_container).findViewById(R.id.recyclerview);
        // Its result is not asserted here; the next line fails with the actual row count instead.
        TestHost.idleUntil(20000, () -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        HeroVideosAdapter adapter = (HeroVideosAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.episode_title)).getText().toString());
            // Not stored yet (or failed): the row offers the download; stored: it plays.
            FtvOffline.VideoState state = LudoOfflineManager.getInstance(home).getLocalOfflineVideoState(adapter.getVideo(i).identity);
            System.out.println("My videos row " + i + ": " + titles.get(i) + ", " + state);
            // The download icon is visible exactly when the state is not Valid, so a Valid row
            // with a visible icon, or any other state with a hidden one, fails.
            assertEquals(state != FtvOffline.VideoState.Valid, row.findViewById(R.id.icon_download).getVisibility() == View.VISIBLE);
        }
        assertEquals(Arrays.asList("Le terrier", "La nuit étoilée"), titles);
    }

    @Test
    public void failedLoadShowsTheErrorAndReloadLoadsAgain() throws Exception {
        View error;
        // Makes BackendStandIn fail its loads; cleared in finally so the reload tap below, and
        // later tests, reach a working backend.
        System.setProperty(BackendStandIn.DOWN, "true");
        try {
            mHome = Robolectric.buildActivity(MainActivity.class).setup();
            error = mHome.get().findViewById(R.id.home_error_container);
            final View layout = error.findViewById(R.id.error_layout);
            assertTrue(TestHost.idleUntil(20000, () -> layout.getVisibility() == View.VISIBLE));
            // Leaving the app and coming back keeps the error on screen.
            mHome.pause().stop().restart().start().resume();
            // Checked right after the lifecycle round trip with no idling, so the error must
            // already be showing once start and resume return.
            assertEquals(View.VISIBLE, layout.getVisibility());
        } finally {
            System.clearProperty(BackendStandIn.DOWN);
        }
        MainActivity home = mHome.get();
        assertEquals(home.getString(R.string.error_heroes_list_unknown_message),
                ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        assertEquals(View.VISIBLE, error.findViewById(R.id.error_reload_button).getVisibility());

        // Tapped after DOWN is cleared, so the reload can only succeed because it asks the backend
        // again.
        tap(error, home.getString(R.string.error_reload));

        View screen = home.getWindow().getDecorView();
        final View layout = error.findViewById(R.id.error_layout);
        // Both parts must hold: the heroes' text appears and the error layout is no longer
        // visible.
        assertTrue(TestHost.idleUntil(20000, () -> TestHost.texts(screen).contains("Tortue Verte")
                && layout.getVisibility() != View.VISIBLE));
        System.out.println("After the reload, the home shows: " + TestHost.texts(screen));
    }

    @Test
    public void myVideosKeepsItsFailedLoadErrorWhenTheAppIsLeftAndOpenedAgain() throws Exception {
        // As in the home test, the failure must only last until the property is cleared in
        // finally.
        System.setProperty(BackendStandIn.DOWN, "true");
        try {
            mHome = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity home = mHome.get();
            tap(home.getWindow().getDecorView(), home.getString(R.string.tab_my_videos));
            View error = home.findViewById(R.id.offline_error_container);
            assertTrue(TestHost.idleUntil(20000, () -> error.getVisibility() == View.VISIBLE));
            // Stop and start again; the offline error container must still be visible right after.
            mHome.pause().stop().restart().start().resume();
            assertEquals(View.VISIBLE, error.getVisibility());
        } finally {
            System.clearProperty(BackendStandIn.DOWN);
        }
    }

    @Test
    public void connectivityChangeReachesTheNetworkManagerAndTheScreens() throws Exception {
        // Started with no network: the heroes are not asked for and the error says why.
        setNetwork(RuntimeEnvironment.getApplication(), false);
        mHome = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = mHome.get();
        View screen = home.getWindow().getDecorView();
        View layout = home.findViewById(R.id.home_error_container).findViewById(R.id.error_layout);
        // Waits for both the manager to report no network and the error layout to appear, since
        // the second may come later.
        assertTrue(TestHost.idleUntil(10000, () -> !LudoNetworkManager.isNetworkAvailable() && layout.getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.error_connectivity),
                ((TextView) layout.findViewById(R.id.error_message)).getText().toString());

        // The network comes back: the home loads by itself.
        setNetwork(home, true);
        // The home loads with no tap, so the network-back broadcast alone triggers the load.
        assertTrue(TestHost.idleUntil(20000, () -> LudoNetworkManager.isNetworkAvailable()
                && layout.getVisibility() == View.GONE && TestHost.texts(screen).contains("Tortue Verte")));

        // A home that has loaded is not loaded again when the network comes back.
        RecyclerView.Adapter heroes = ((RecyclerView) home.findViewById(R.id.heroes_recyclerview)).getAdapter();
        // Dropping the network after a successful load shows the error layout again.
        setNetwork(home, false);
        assertTrue(TestHost.idleUntil(10000, () -> layout.getVisibility() == View.VISIBLE));
        setNetwork(home, true);
        // The condition never holds, so this idles for the whole 2000 ms, giving any unwanted
        // reload time to happen before the checks.
        TestHost.idleUntil(2000, () -> false);
        assertEquals(View.GONE, layout.getVisibility());
        // The same adapter instance proves the heroes were not loaded again.
        assertSame(heroes, ((RecyclerView) home.findViewById(R.id.heroes_recyclerview)).getAdapter());
    }

    /**
     * The home once it shows the stand-in's heroes.
     */
    static ActivityController<MainActivity> openHome() throws InterruptedException {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = home.get().getWindow().getDecorView();
        // Asserted here so tests that use openHome start only once the heroes are on screen.
        assertTrue(TestHost.idleUntil(20000, () -> TestHost.texts(screen).contains("Tortue Verte")));
        return home;
    }

    /**
     * Taps what shows the text, as a finger does: the clickable view around it.
     */
    static void tap(View root, String text) {
        // The text must be on screen; find returns null when no TextView under root shows it.
        View view = find(root, text);
        // Climbs parents to the nearest clickable view, as a row's label is often inside a
        // clickable container.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the CharSequence itself, so styled text matches a plain String
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match wins when several views show the same
            // text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null tells the calling level to try the next sibling.
        return null;
    }

    /**
     * Wi-Fi on or off in the connectivity service that LudoNetworkManager reads, then the
     * system's CONNECTIVITY_ACTION broadcast.
     */
    private static void setNetwork(Context context, boolean on) {
        // Uses the manager's own context so the shadowed ConnectivityManager is the one the
        // manager queries.
        Context managerContext = LudoNetworkManager.getInstance(context).getContext();
        ConnectivityManager connectivity = (ConnectivityManager) managerContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo whose detailed and coarse states are both connected or both
        // disconnected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Off leaves no active network at all rather than a disconnected one.
        shadowOf(connectivity).setActiveNetworkInfo(on ? wifi : null);
        // The broadcast makes listeners re-read the connectivity service that was just changed.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
