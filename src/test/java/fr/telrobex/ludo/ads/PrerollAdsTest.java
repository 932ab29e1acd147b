/*
 * Opens HeroActivity for "renard" through PlayerHost and records the player's media broadcasts
 * before the activity goes on to postCreate, resume and visible. The first test selects ads mode
 * 1, waits for the ad's countdown, pauses and plays during the ad, then checks that the episode
 * follows and that each tracking call reached the backend. The second test posts a main-thread
 * Runnable on each FreeWheel preroll play call; the Runnable re-posts itself until the FreeWheel
 * log gains a "play slot pre_slot" line, then samples the controller's visibility and the
 * activity's volume stream inside the slot. PlayerHost is closed after every test.
 */
package fr.telrobex.ludo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.tracking.EpisodeHost;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.player.PlayerHost;
import fr.telrobex.ludo.ui.player.VideoPlayer;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.freewheel.FreeWheelUiController;
import fr.telrobex.player.ui.widget.PlayAdStaticWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Prerolls before an episode: the OAS plan of the ads web service (ads enabled, FtvPlayerAttrs.ads
 * 1) with its widgets and tracking, and FreeWheel's slots with the app's setting (ads 4).
 */
@RunWith(RobolectricTestRunner.class)
public class PrerollAdsTest {

    /**
     * Both URLs are compared with recorder entries written as "MEDIA_STARTED <url>".
     */
    private static final String AD = "https://media.ludo.example/hls/ad.m3u8";
    private static final String EPISODE = "https://media.ludo.example/hls/100101/master.m3u8";

    @After
    public void leave() {
        // Runs after each test, whether it passed or failed.
        PlayerHost.close();
    }

    @Test
    public void oasPrerollPlaysWithItsWidgetsAndTrackingBeforeTheEpisode() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        // Mode 1 is chosen while the activity has only been created; postCreate, resume and
        // visible come after.
        player.setAds(1);
        // The recorder is registered before the activity goes on, so the first media start is not
        // missed.
        List<String> media = EpisodeHost.record(player.getContext(), player.getAttributes().playerUUID,
                "fr.telrobex.player.ACTION_MEDIA_STARTED");
        hero.postCreate(null).resume().visible();

        PlayAdStaticWidget adWidget = PlayerHost.find(player, PlayAdStaticWidget.class);
        TextView countdown = adWidget.findViewById(R.id.top_bar_textview);
        // countdown.length() is the length of the TextView's text, so this waits up to 15 s for
        // the first countdown value.
        assertTrue(media.toString(), PlayerHost.run(15000, () -> countdown.length() > 0));
        // Exactly one entry: the ad has started and the episode has not.
        assertEquals("[MEDIA_STARTED " + AD + "]", media.toString());
        assertTrue(adWidget.isShown());
        assertEquals(View.VISIBLE, adWidget.findViewById(R.id.ad_more_infos_button).getVisibility());
        // Pause, then 500 ms of looper time with a condition that is always false so the full half
        // second runs, then play; these give the "pause" and "resume" tracking calls checked
        // below.
        player.pause();
        PlayerHost.run(500, () -> false);
        player.play();
        assertTrue(media.toString(), PlayerHost.run(15000, () -> media.contains("MEDIA_STARTED " + EPISODE)));

        // Eight calls in all; the last two come from the pause and play above.
        String[] events = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume"};
        // Its answer is ignored; the next line asserts and prints every request seen on failure.
        PlayerHost.run(5000, () -> tracked(events));
        assertTrue(TestHost.standIn().getRequests().toString(), tracked(events));
        // The preroll plan must have been asked for with exactly this query string.
        assertTrue(TestHost.standIn().getRequests().contains(
                "GET https://ads.example/preroll.json?sitepage=www.mobile-site.example%2Fludo%2Frenard&duration_vast=0"));
    }

    @Test
    public void freeWheelSlotsStartAndEndThenTheEpisodePlays() throws Exception {
        final ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        final VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> slots = EpisodeHost.record(player.getContext(), player.getAttributes().adsPlayerUUID,
                "fr.telrobex.player.ACTION_MEDIA_STARTED", "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED");
        List<String> media = EpisodeHost.record(player.getContext(), player.getAttributes().playerUUID,
                "fr.telrobex.player.ACTION_MEDIA_STARTED");
        // When the break begins, the controller is looked at again and again on the main thread
        // until the stand-in has been told to play the slot, before the slot's start and end. There
        // the user pauses the slot, leaves the app and comes back: the slot stays paused (its
        // countdown doesn't tick again) and the core player stays in the background (it doesn't
        // take the volume keys back) until the slot ends.
        final List<Boolean> shownInSlot = new ArrayList<>();
        final List<Integer> volumeInSlot = new ArrayList<>();
        // The FreeWheel log lasts for the whole process, so the count before this test is the
        // baseline.
        final long slotsBefore = slotsPlayed();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable lookAtController = new Runnable() {
            // Bounds the re-posting to 1000 rounds.
            private int mTries;

            @Override
            public void run() {
                if (slotsPlayed() == slotsBefore && mTries++ < 1000) {
                    handler.post(this);
                } else {
                    // Inside the slot: record visibility, pause the slot, pause and resume the
                    // activity as when leaving the app, then record the volume stream.
                    shownInSlot.add(PlayerHost.find(player, FreeWheelUiController.class).isShown());
                    player.pause();
                    hero.pause().resume();
                    volumeInSlot.add(hero.get().getVolumeControlStream());
                }
            }
        };
        // Listens on the core player's UUID for the preroll play call; each call posts
        // lookAtController once, so a second call would leave two samples and fail the "[true]"
        // checks.
        new FtvPlayerBroadcastReceiver(player.getContext(), player.getAttributes().playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[]{"fr.telrobex.player.ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL"};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                handler.post(lookAtController);
            }
        }.register();
        hero.postCreate(null).resume().visible();

        assertTrue(media.toString(), PlayerHost.run(15000, () -> media.contains("MEDIA_STARTED " + EPISODE)));
        // One sample, taken while the controller was shown.
        assertEquals("[true]", shownInSlot.toString());
        // During the slot the activity had not taken the volume keys for music.
        assertEquals("[" + AudioManager.USE_DEFAULT_STREAM_TYPE + "]", volumeInSlot.toString());
        assertEquals(slotsBefore + 1, slotsPlayed());
        assertEquals("[MEDIA_STARTED null]", slots.toString());
        assertFalse(PlayerHost.find(player, FreeWheelUiController.class).isShown());
        // Once the episode plays, the volume keys control the music stream again.
        assertEquals(AudioManager.STREAM_MUSIC, hero.get().getVolumeControlStream());
    }

    /** The preroll slots the FreeWheel stand-in was told to play (its log is kept for the process). */
    private static long slotsPlayed() {
        // Counts the FreeWheel-tagged log lines whose message starts with "play slot pre_slot".
        return ShadowLog.getLogsForTag("FreeWheel").stream().filter(item -> item.msg.startsWith("play slot pre_slot")).count();
    }

    /**
     * Each event needs one exact GET for ad "preroll-1"; the loop returns false at the first that
     * is missing.
     */
    private static boolean tracked(String[] events) {
        List<String> requests;
        try {
            // getRequests may throw a checked exception; wrapping it lets this run inside a
            // BooleanSupplier.
            requests = TestHost.standIn().getRequests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String event : events) {
            if (!requests.contains("GET https://ads.example/track/" + event + "?ad=preroll-1&rendering=FTVPlayer_Android_4.8.8_ExoPlayer")) {
                return false;
            }
        }
        return true;
    }
}
