/*
 * Taps a hero on the home screen and checks the intent that tap starts. It then builds
 * HeroActivity from that same intent and waits for the episode list and the player's playlist to
 * load from the stub backend. Runs with a 2000dp-high screen. tearDown closes whichever
 * controllers exist, the hero's first.
 */
package fr.telrobex.ludo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.ui.player.VideoPlayer;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.player.core.init.FtvVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A hero tapped on the home, then its screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HeroActivityTest {

    /**
     * Fields, not locals, so tearDown can close them even after a failed assertion.
     */
    private ActivityController<MainActivity> mHome;
    private ActivityController<HeroActivity> mHero;

    @After
    public void tearDown() {
        // Null when the test failed before reaching the hero screen.
        if (mHero != null) {
            mHero.pause().stop().destroy();
        }
        if (mHome != null) {
            // The home was already paused and stopped in the test, so only destroy is left.
            mHome.destroy();
        }
    }

    @Test
    public void tappingAHeroOpensItsEpisodesAndSetsItsPlayerWithThePlaylist() throws Exception {
        TestHost.standIn();
        mHome = MainActivityTest.openHome();
        MainActivityTest.tap(mHome.get().getWindow().getDecorView(), "Renard Roux");

        // Robolectric records the started intent instead of launching it, so it is read back here.
        Intent started = shadowOf(mHome.get()).getNextStartedActivity();
        assertEquals(HeroActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("renard", started.getStringExtra(HeroUtils.HERO_ID_EXTRA_NAME));
        // The hero's screen covers the home.
        mHome.pause().stop();
        // Built from the recorded intent, so the hero id extra checked above reaches HeroActivity.
        mHero = Robolectric.buildActivity(HeroActivity.class, started).setup();

        HeroActivity hero = mHero.get();
        View list = hero.findViewById(R.id.videos_list_container);
        VideoPlayer player = hero.findViewById(R.id.ftv_player);
        // Waits for both the last title in the list and a playlist of three videos.
        TestHost.idleUntil(20000, () -> TestHost.texts(list).contains("Le grand saut")
                && player.getPlaylist() != null && player.getPlaylist().size() == 3);
        List<String> shown = TestHost.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Le terrier", "La rivière", "Le grand saut")));
        List<String> playlist = new ArrayList<>();
        for (FtvVideo video : player.getPlaylist()) {
            playlist.add(video.value);
        }
        // The playlist holds the three episode ids in the same order as the list.
        assertEquals(Arrays.asList("100101@Ludo", "100102@Ludo", "100103@Ludo"), playlist);
    }
}
