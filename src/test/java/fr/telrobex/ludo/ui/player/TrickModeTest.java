/*
 * Checks that the player's hidden trick-mode console opens from a volume-key sequence sent while
 * an episode plays. The test opens Renard Roux, waits for the start broadcast and checks the
 * console is not yet shown. It then focuses the player so the activity routes keys to it and sends
 * the eight keys, each as a press and a release. After half a second of the app's clock it expects
 * the TrickModeLayout to be shown, with text that starts with the player's version line.
 */
package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.player.ui.layout.TrickModeLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The player's trick-mode console, opened over a playing episode by the volume keys: up, down,
 * down, up, twice.
 */
@RunWith(RobolectricTestRunner.class)
public class TrickModeTest {

    @After
    public void leave() {
        PlayerHost.close();
    }

    @Test
    public void volumeKeySequenceOpensTheConsole() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
        HeroActivity activity = PlayerHost.show(hero);
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        // Ensures the console appears only because of the keys that follow.
        assertFalse(PlayerHost.shows(player, TrickModeLayout.class));

        // The keys go to the focused view: the player, as once it has been touched.
        assertTrue(player.requestFocus());
        int up = KeyEvent.KEYCODE_VOLUME_UP;
        int down = KeyEvent.KEYCODE_VOLUME_DOWN;
        // The sequence is up, down, down, up, sent twice; each key is dispatched as ACTION_DOWN
        // then ACTION_UP, as a real press would be.
        for (int key : new int[]{up, down, down, up, up, down, down, up}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Advances the app's clock 500 ms so the console has time to show.
        PlayerHost.run(500, () -> false);
        assertTrue(PlayerHost.shows(player, TrickModeLayout.class));
        // The first text found inside the console identifies it as the player's own console.
        assertTrue(TestHost.texts(PlayerHost.find(player, TrickModeLayout.class)).get(0).startsWith("FtvPlayer version"));
    }
}
