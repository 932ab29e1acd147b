package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.manager.LudoConfigManager;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.player.core.video.player.exo.DemoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendStandIn;

/**
 * What depends on the device and on the app's life: a device excluded by the remote configuration,
 * leaving the app and coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDeviceTest {

    /**
     * PlayerHost.record strips the "fr.telrobex.player.ACTION_" prefix and appends the state name,
     * so these broadcasts arrive as entries like "PLAYER_STATE_CHANGED STOPPED".
     */
    private static final String STATE = "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED";
    private static final String STARTED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED";

    @After
    public void leave() {
        PlayerHost.close();
    }

    @Test
    public void excludedDevicePlaysThroughExoPlayer1() throws Exception {
        // The test's own copy of the phone configuration excludes this host's device.
        File data = Files.createTempDirectory("device-config").toFile();
        // The replace only takes effect if the file holds exactly this entry; it swaps in
        // Build.MANUFACTURER mapped to Build.DEVICE, so the configuration excludes whatever device
        // the test runs as.
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/api/ludo-android-phone.json")),
                StandardCharsets.UTF_8).replace("\"examplemaker\": \"example-device-1,example-device-2\"",
                "\"" + Build.MANUFACTURER + "\": \"" + Build.DEVICE + "\"");
        new File(data, "api").mkdir();
        Files.write(Paths.get(data.getPath(), "api", "ludo-android-phone.json"), config.getBytes(StandardCharsets.UTF_8));
        TestHost.standIn();
        System.setProperty(BackendStandIn.DATA, data.getPath());
        try {
            LudoConfigManager.with(RuntimeEnvironment.getApplication()).loadConfiguration();
        } finally {
            System.clearProperty(BackendStandIn.DATA);
        }

        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        // Recording starts after openHero has built the player but before show resumes it, so the
        // first MEDIA_PLAYING_STARTED is caught.
        List<String> seen = PlayerHost.record(player, STARTED);
        PlayerHost.show(hero);
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED") && player.getCurrentPosition() >= 2));
        // The chain is player.mPlayerManager.mPlayerCore.mPlayConfig.getPlayer(); the assertion
        // message carries the renderer's class name so a failure shows what was picked.
        Object core = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPlayerManager"), "mPlayerCore");
        Object renderer = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(core, "mPlayConfig"), "getPlayer");
        assertTrue(renderer.getClass().getName(), renderer instanceof FtvExoPlayer);
        // A DemoPlayer inside FtvExoPlayer is what the test name calls playing through ExoPlayer
        // 1.
        assertTrue(ReflectionHelpers.getField(renderer, "mDemoPlayer") instanceof DemoPlayer);
    }

    @Test
    public void leavingAndComingBackResumesOrStartsAgainFromItsPosition() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, STATE, STARTED);
        PlayerHost.show(hero);
        // Positions are in seconds (see the 6 s seek below); waiting for 3 leaves room to observe
        // a pause.
        assertTrue(PlayerHost.run(20000, () -> player.getCurrentPosition() >= 3));

        // Left while playing: paused where it was, then resumed there.
        hero.pause().stop();
        long left = player.getCurrentPosition();
        // A condition that never holds just advances the clock the full 2000 ms, in 20 ms steps,
        // while the activity is stopped.
        PlayerHost.run(2000, () -> false);
        assertEquals(left, player.getCurrentPosition());
        seen.clear();
        hero.restart().start().resume();
        // After resume the position must move past where it was left, and by at most 2 s, which
        // rules out a restart from 0 or a skip ahead.
        assertTrue(PlayerHost.run(3000, () -> player.getCurrentPosition() > left));
        assertTrue(player.getCurrentPosition() <= left + 2);
        // No new start broadcast means the episode resumed rather than starting again.
        assertTrue(seen.toString(), !seen.contains("MEDIA_PLAYING_STARTED"));

        // Left while an episode asked from 6 s loads: the player can't resume it
        // (FtvPlayerCoreResumeException, 6 s) and plays it again from 6 s.
        seen.clear();
        // Jumps to playlist index 2 at 6 s.
        player.jumpAndSeekTo(2, 6);
        // Its own loading, after the previous episode's stop.
        assertTrue(PlayerHost.run(5000, () -> seen.contains("PLAYER_STATE_CHANGED STOPPED")
                && seen.lastIndexOf("PLAYER_STATE_CHANGED LOADING") > seen.indexOf("PLAYER_STATE_CHANGED STOPPED")));
        // Leaves only after this episode's own LOADING, which follows the previous episode's
        // STOPPED, so the activity stops mid-load.
        hero.pause().stop();
        PlayerHost.run(1000, () -> false);
        seen.clear();
        hero.restart().start().resume();
        assertTrue(PlayerHost.run(10000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        assertEquals(2, player.getCurrentVideoIndex());
        // The episode plays again at index 2 from its requested 6 s rather than from 0.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 6);
    }
}
