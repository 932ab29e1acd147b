/*
 * Plays one hero's first episode in HeroActivity and steers the player through pause, play, stop
 * and next. It then checks the eStat collector requests in the stub backend's request list and the
 * lines the Youbora and Crashlytics tags wrote to ShadowLog. The request index and log index are
 * both taken just before the activity resumes, so hits and logged see only what this playback
 * produced. The BackendStandIn.DOWN property is set around the call to next, and backendUp clears
 * it again even when the test stops partway.
 */
package fr.telrobex.ludo.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.player.PlayerHost;
import fr.telrobex.ludo.ui.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.backend.BackendStandIn;

/**
 * An episode played from HeroActivity with the app's player settings: its play, pause and stop
 * reach the eStat collector with EStatManager's levels; Youbora's plugin gets the player and the
 * media, and its start, stop and errors; the player's crash-log keys reach Crashlytics.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTrackingTest {

    /**
     * The episode URL that the play broadcast, the Youbora view line and the Crashlytics URL key
     * must all carry.
     */
    private static final String EPISODE = "https://media.ludo.example/hls/100101/master.m3u8";

    /**
     * Static because logged is static; set at the start of the test.
     */
    private static int sFirstLog;

    @After
    public void backendUp() {
        System.clearProperty(BackendStandIn.DOWN);
    }

    @Test
    public void episodeReachesEstatYouboraAndCrashlytics() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        // Recorded before the activity resumes, so the first play broadcast cannot be missed.
        List<String> media = EpisodeHost.record(player.getContext(), player.getAttributes().playerUUID,
                "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
        int first = TestHost.standIn().getRequests().size();
        sFirstLog = ShadowLog.getLogs().size();
        hero.postCreate(null).resume().visible();
        // Fails with the recorded broadcasts in the message if the episode does not start within
        // 15 s.
        assertTrue(media.toString(), PlayerHost.run(15000, () -> media.contains("MEDIA_PLAYING_STARTED " + EPISODE)));

        player.pause();
        // Each of these runs waits without asserting; the complete order is checked once, after
        // stop.
        PlayerHost.run(3000, () -> estatEvents(first).contains("7"));
        player.play();
        // The third hit is play's code 5 again, after the start's 5 and pause's 7.
        PlayerHost.run(3000, () -> estatEvents(first).size() == 3);
        player.stop();
        PlayerHost.run(3000, () -> estatEvents(first).contains("12"));
        // Start, pause, play and stop, in that order, give the event codes 5, 7, 5 and 12.
        assertEquals("[5, 7, 5, 12]", estatEvents(first).toString());
        // The start hit carries the episode's name and levels.
        String hit = hits(first).get(0);
        assertTrue(hit, hit.contains("name=Le%20terrier-") && hit.contains("&level1=ludo&level2=renardroux&level3=jeunesse"
                + "&level4=episode&") && hit.contains("&newLevel2=100101&") && hit.contains("&newLevel4=S01_E01&"));

        System.setProperty(BackendStandIn.DOWN, "true");
        // With DOWN set, the next video's requests go to a backend that is down, which leads to
        // the Youbora error line waited for next.
        player.next();
        PlayerHost.run(5000, () -> logged("Youbora", "would report error ["));
        // Cleared at once, so closing the activity runs against a working backend.
        System.clearProperty(BackendStandIn.DOWN);
        hero.pause().stop().destroy();

        assertTrue(logged("Youbora", "would report start of com.google.android.exoplayer2.SimpleExoPlayer"));
        assertTrue(logged("Youbora", "would report stop of com.google.android.exoplayer2.SimpleExoPlayer"));
        // Youbora's view describes the video by its id and a 9.0 s duration.
        String view = "[account=francetelevisions user=null title=100101@Ludo resource=" + EPISODE + " live=false duration=9.0";
        assertTrue(logged("Youbora", "would report error " + view));
        assertTrue(logged("Youbora", "would report stop " + view));
        assertTrue(logged("Crashlytics", "FTVP_VERSION = 4.8.8"));
        assertTrue(logged("Crashlytics", "FTVP_PLAYERSTATE = PLAYBACK_STARTED"));
        assertTrue(logged("Crashlytics", "FTVP_VIDEOURL = " + EPISODE));
    }

    private static List<String> hits(int first) {
        try {
            List<String> requests = TestHost.standIn().getRequests();
            // Copies the requests made since first and keeps only collector hits; the catch turns
            // checked exceptions into unchecked ones so this works inside lambdas.
            return new ArrayList<>(requests.subList(first, requests.size())).stream()
                    .filter(r -> r.startsWith("GET https://collector.estat.example/?serial=ESTAT_SERIAL_PLACEHOLDER&event="))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> estatEvents(int first) {
        // Keeps the digits between "&event=" and the next "&": "...&event=7&..." becomes "7". A
        // request that does not match is returned whole.
        return hits(first).stream().map(r -> r.replaceFirst(".*&event=(\\d+)&.*", "$1")).collect(Collectors.toList());
    }

    /** Whether this test logged it (the log is kept across the tests of a process). */
    private static boolean logged(String tag, String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.subList(sFirstLog, logs.size()).stream().anyMatch(item -> item.tag.equals(tag) && item.msg.contains(text));
    }
}
