/*
 * Checks how player errors reach the app, through ERROR broadcasts and the ErrorWidget, and how
 * the app's playlist handling moves past failing videos. Each test first opens Renard Roux through
 * playing() and waits for its first episode. It then hands the player a playlist through
 * PlayerHost.launch, or opens another hero against altered backend data. The third test points
 * BackendStandIn.DATA at a temporary directory, which is why leave clears that property before
 * closing the activity.
 */
package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.player.PlayVideoIndexEvent;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.player.ui.widget.ErrorWidget;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendStandIn;

/**
 * The player's own errors, seen from the app: an unknown id (the content service's 404), a
 * geoblocked video (gio/100901: CH only, the stand-in's geo says FR) and an expired one
 * (gio/100902: its window closed an hour ago).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerErrorsTest {

    /**
     * Together with ERROR, these are the only actions recorded, so the expected lists below
     * contain nothing else.
     */
    private static final String STARTED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED";
    private static final String ERROR = "fr.telrobex.player.ACTION_PLAYER_ON_ERROR";

    @After
    public void leave() {
        // Clearing DATA is needed only by the geoblock test, but doing it for every test keeps the
        // next one on the stubs' own data.
        System.clearProperty(BackendStandIn.DATA);
        PlayerHost.close();
    }

    @Test
    public void eachErrorShowsItsMessageAndTheAppMovesToTheNext() throws Exception {
        VideoPlayer player = playing();
        List<String> seen = PlayerHost.record(player, STARTED, ERROR);
        // App events are recorded only from here on, after the first episode plays, so only the
        // indexes that the launched playlist causes are seen.
        List<Object> events = PlayerHost.appEvents();

        // An unknown id, then a geoblocked one, then a playable one; the playlist starts at index
        // 0.
        PlayerHost.launch("999999@Ludo", "100901@Ludo", "100102@Ludo");
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        assertEquals("[PLAYER_ON_ERROR Les services de France Télévisions sont temporairement indisponibles., "
                + "PLAYER_ON_ERROR Pour des raisons de droits concédés à France Télévisions, cette vidéo n'est pas "
                + "disponible depuis votre position géographique (FR)., MEDIA_PLAYING_STARTED]", seen.toString());
        List<Integer> indexes = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof PlayVideoIndexEvent) {
                indexes.add(((PlayVideoIndexEvent) event).getVideoIndex());
            }
        }
        // Index 0 fails, so the app posts 1; index 1 fails, so it posts 2. The first index is
        // never posted as an event.
        assertEquals("[1, 2]", indexes.toString());
        assertEquals("100102@Ludo", player.getCurrentVideo().value);
    }

    @Test
    public void expiredShowsItsMessageAndRetryPlaysOnceTheContentIsThere() throws Exception {
        VideoPlayer player = playing();
        List<String> seen = PlayerHost.record(player, STARTED);
        TextView message = player.findViewById(R.id.error_screen_message_textview);
        View retry = player.findViewById(R.id.error_screen_retry_button);

        PlayerHost.launch("100902@Ludo");
        assertTrue(PlayerHost.run(10000, () -> PlayerHost.shows(player, ErrorWidget.class)));
        assertEquals("Cette vidéo n'est plus disponible.", message.getText().toString());
        // An expired video offers no retry.
        assertFalse(retry.isShown());

        PlayerHost.launch("100909@Ludo");
        assertTrue(PlayerHost.run(10000, () -> PlayerHost.shows(player, ErrorWidget.class) && retry.isShown()));
        assertEquals("Les services de France Télévisions sont temporairement indisponibles.", message.getText().toString());
        // 100101's content with its id replaced becomes 100909's content, so retry finds a
        // playable video.
        File content = new File("stubs/server/data/gio/100909@Ludo.json");
        String copy = new String(Files.readAllBytes(new File("stubs/server/data/gio/100101@Ludo.json").toPath()),
                StandardCharsets.UTF_8).replace("\"100101\"", "\"100909\"");
        try {
            Files.write(content.toPath(), copy.getBytes(StandardCharsets.UTF_8));
            retry.performClick();
            assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
            assertFalse(PlayerHost.shows(player, ErrorWidget.class));
        } finally {
            // Deleting in finally leaves the stub directory as it was, even if the assertions
            // fail.
            content.delete();
        }
    }

    @Test
    public void aFailingEpisodeOfAnotherHeroIsSkippedAsThoseOfTheFirstWere() throws Exception {
        // The test's own copies of Renard Roux's and Chouette Bleue's first episodes, geoblocked.
        File data = Files.createTempDirectory("geoblocked").toFile();
        new File(data, "gio").mkdir();
        for (String id : new String[]{"100101@Ludo", "100201@Ludo"}) {
            String content = new String(Files.readAllBytes(Paths.get("stubs/server/data/gio", id + ".json")),
                    StandardCharsets.UTF_8).replace("\"ONLINE\",", "\"ONLINE\", \"geoblocage\": [\"CH\"],");
            Files.write(Paths.get(data.getPath(), "gio", id + ".json"), content.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(BackendStandIn.DATA, data.getPath());
        // Renard Roux's 100101 is now geoblocked, so its first playing episode is 100102.
        assertEquals("100102@Ludo", playing().getCurrentVideo().value);
        // The activity is closed here, but DATA stays set so Chouette Bleue also sees its
        // geoblocked first episode.
        PlayerHost.close();

        // Chouette Bleue's 2 episodes: only its own failure counts, so its second episode plays.
        ActivityController<HeroActivity> hero = PlayerHost.openHero("chouette");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, STARTED, ERROR);
        PlayerHost.show(hero);
        // The wait result is not asserted here; the size check below reports the full record if
        // playback never started.
        PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED"));
        assertEquals(seen.toString(), 2, seen.size());
        // Exactly one error for Chouette Bleue's own first episode, and it is the geoblock message
        // ending in (FR).
        assertTrue(seen.get(0), seen.get(0).startsWith("PLAYER_ON_ERROR ") && seen.get(0).endsWith("(FR)."));
        assertEquals("MEDIA_PLAYING_STARTED", seen.get(1));
        assertEquals("100202@Ludo", player.getCurrentVideo().value);
    }

    /** HeroActivity on Renard Roux, its first episode playing. */
    private static VideoPlayer playing() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, STARTED);
        PlayerHost.show(hero);
        // The test fails here if the first episode does not start within 20 s of the app's clock.
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        return player;
    }
}
