/*
 * Drives the home screen and a hero screen under Robolectric against the stub backend, then checks
 * that the taps produced tracking output. Each tracking check searches only the ShadowLog entries
 * added after setUp, matching on the ATInternetTracker and GAv4 tags, so the log size recorded
 * there marks where this test starts. The home test also looks for the audience URL in the request
 * list of TestHost.standIn() and for LudoAdjustManager's lifecycle callbacks on the Application.
 * UI steps wait with TestHost.idleUntil before reading views, because rows and pagers fill in only
 * after the backend answers.
 */
package fr.telrobex.ludo.tracking;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.manager.LudoAdjustManager;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.util.HeroUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's tags: TagStatEvent reaches Google Analytics (the hits GA 8.4 is asked to deliver) and
 * the AT Internet stand-in (screens and gestures with level 2), CallAudienceURLEvent reaches the
 * audience URL on the backend stand-in, and Adjust's callbacks are registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTagsTest {

    /**
     * Index in ShadowLog.getLogs() where this test's entries begin; assertLogged searches from
     * here to the end.
     */
    private int mFirstLog;

    @Before
    public void setUp() throws Exception {
        TestHost.standIn();
        // Taken before any activity is built, so lines logged by earlier tests in the same process
        // are left out of every search.
        mFirstLog = ShadowLog.getLogs().size();
        // Makes Log.isLoggable answer true for the GAv4 tag down to VERBOSE, so code that checks
        // it before logging writes the hit lines expected below.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
    }

    @Test
    public void homeNewsHeroAndMyVideosAreTagged() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // The result is not checked here: if the name never shows, the child lookups or log
        // assertions below fail instead.
        TestHost.idleUntil(20000, () -> TestHost.texts(screen).contains("Tortue Verte"));
        RecyclerView heroes = activity.findViewById(R.id.heroes_recyclerview);
        // The news pager sits inside the first row of the heroes list.
        ViewPager news = heroes.getChildAt(0).findViewById(R.id.news);
        news.getChildAt(0).performClick();
        // The condition never holds, so this idles the full 2 s and lets the news tap's work
        // finish before the next tap.
        TestHost.idleUntil(2000, () -> false);
        // Child index 2 is the third row, hence "position_3" in the expected gesture below.
        heroes.getChildAt(2).performClick();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();

        assertLogged("ATInternetTracker", "screen 'program::home' level2=1");
        assertLogged("ATInternetTracker", "gesture 'new::Tortue-Verte::En-direct' level2=1");
        assertLogged("ATInternetTracker", "gesture 'home::Chouette-Bleue::position_3' level2=1");
        assertLogged("ATInternetTracker", "screen 'download::home' level2=1");
        assertLogged("GAv4", "cd=Programme - Home");
        assertLogged("GAv4", "ea=Chosen, ec=Nouveautés, el=Tortue Verte - En direct");
        assertLogged("GAv4", "ea=Chosen, ec=Heros, el=Chouette Bleue");
        assertLogged("GAv4", "cd=Télécharger - Home");
        // Checked once, without waiting, so the audience request must already be on record once
        // the log assertions above have passed.
        assertTrue(TestHost.standIn().getRequests().contains("GET https://audience.ludo.example/ludo/android"));
        // The Application's private list of registered activity lifecycle callbacks, read by
        // reflection.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertTrue(callbacks.toString(), callbacks.stream().anyMatch(c -> c instanceof LudoAdjustManager.AdjustLifecycleCallbacks));
    }

    @Test
    public void episodeSelectionIsTagged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HeroActivity.class).putExtra(HeroUtils.HERO_ID_EXTRA_NAME, "renard");
        HeroActivity activity = Robolectric.buildActivity(HeroActivity.class, intent).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // Waits for the second episode's title, the row clicked next.
        TestHost.idleUntil(15000, () -> TestHost.texts(screen).contains("La rivière"));
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(1).performClick();

        // Child index 1 is reported as "episode_2", a one-based position.
        assertLogged("ATInternetTracker", "gesture 'program::Renard-Roux::episode_2' level2=1");
        assertLogged("GAv4", "ea=Chosen, ec=Episode, el=Renard Roux - La rivière");
    }

    /** Waits until this test logs it (the log is kept across the tests of a process). */
    private void assertLogged(String tag, String text) throws InterruptedException {
        // Polls until the line appears or 10 s pass; the log list keeps growing, so it is re-read
        // on every check.
        boolean found = TestHost.idleUntil(10000, () -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            return logs.subList(mFirstLog, logs.size()).stream().anyMatch(item -> item.tag.equals(tag) && item.msg.contains(text));
        });
        assertTrue(tag + " never logged " + text, found);
    }
}
