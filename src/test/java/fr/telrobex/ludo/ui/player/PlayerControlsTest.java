/*
 * Runs player controls against an episode playing in HeroActivity, opened through PlayerHost and
 * closed by leave after each test. The first test pauses, resumes, seeks, goes to the next and
 * previous episodes and replays, using positions and counts of start broadcasts. The second enters
 * and leaves fullscreen, then checks the order of tagging and bottom-navigation events from
 * PlayerHost.appEvents and the final orientation. The third plays a live row of another hero,
 * follows its position in the moving live window, stops it and expects the launch widget.
 */
package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.event.action.HideBottomNavigationEvent;
import fr.telrobex.ludo.event.action.ShowBottomNavigationEvent;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.adapter.VideoViewHolder;
import fr.telrobex.player.ui.widget.PlayLiveWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The player's controls on an episode that plays from HeroActivity (Renard Roux's first, video
 * only, so its clock is the host's): the VOD widget's buttons and seek bar, replay, and fullscreen
 * with the app's tags and bottom navigation events.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @After
    public void leave() {
        PlayerHost.close();
    }

    @Test
    public void pauseResumeSeekNextPreviousAndReplay() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED", "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED");
        // Shown only after the recorder is attached, so the first start broadcast is recorded.
        PlayerHost.show(hero);
        assertTrue(PlayerHost.run(20000, () -> player.getCurrentPosition() >= 1));

        player.findViewById(R.id.pause_button).performClick();
        // The condition never holds, so the full 200 ms passes and the pause takes effect before
        // the position is read.
        PlayerHost.run(200, () -> false);
        long paused = player.getCurrentPosition();
        PlayerHost.run(2000, () -> false);
        // Two more seconds of running must leave the paused position unchanged.
        assertEquals(paused, player.getCurrentPosition());
        player.findViewById(R.id.play_button).performClick();
        assertTrue(PlayerHost.run(3000, () -> player.getCurrentPosition() > paused));

        SeekBar seekBar = player.findViewById(R.id.time_seekbar);
        // The listener the app set on the seek bar, read through Robolectric's shadow.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Start tracking, set progress, stop tracking: the order of a real drag, so the seek is
        // applied when tracking stops.
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(6);
        seeking.onStopTrackingTouch(seekBar);
        assertTrue(PlayerHost.run(1000, () -> player.getCurrentPosition() >= 6));

        player.findViewById(R.id.next_button).performClick();
        // The second start broadcast shows the next episode actually began, not just that the
        // index moved.
        assertTrue(PlayerHost.run(10000, () -> player.getCurrentVideoIndex() == 1 && count(seen, "MEDIA_PLAYING_STARTED") == 2));
        player.findViewById(R.id.previous_button).performClick();
        assertTrue(PlayerHost.run(10000, () -> player.getCurrentVideoIndex() == 0 && count(seen, "MEDIA_PLAYING_STARTED") == 3));

        // Lets the episode pass 3 so the replay below can be seen going back.
        assertTrue(PlayerHost.run(5000, () -> player.getCurrentPosition() >= 3));
        player.rePlay();
        assertTrue(PlayerHost.run(5000, () -> count(seen, "MEDIA_PLAYING_STARTED") == 4));
        // Below 3 right after the fourth start, so replay went back to the beginning.
        assertTrue(player.getCurrentPosition() < 3);
        // Only the first three entries are checked, as next, previous and replay add more starts
        // afterwards.
        assertEquals("[MEDIA_PLAYING_STARTED, MEDIA_IS_PAUSED, MEDIA_IS_RESUMED]", seen.subList(0, 3).toString());
    }

    @Test
    public void fullscreenInAndOutTagAndHideThenShowTheBottomNavigation() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        HeroActivity activity = PlayerHost.show(hero);
        assertTrue(PlayerHost.run(20000, () -> player.getCurrentPosition() >= 1));
        // Read only after both clicks, so it holds the events posted in between.
        List<Object> events = PlayerHost.appEvents();

        player.findViewById(R.id.fullscreen_in_button).performClick();
        // Half a second for the fullscreen switch to apply before it is checked.
        PlayerHost.run(500, () -> false);
        assertTrue(player.isFullscreen());
        player.findViewById(R.id.fullscreen_out_button).performClick();
        PlayerHost.run(500, () -> false);

        List<String> app = new ArrayList<>();
        // Keeps the bottom-navigation events by class name and the tags whose text names
        // fullscreen, in the order they were posted.
        for (Object event : events) {
            if (event instanceof HideBottomNavigationEvent || event instanceof ShowBottomNavigationEvent) {
                app.add(event.getClass().getSimpleName());
            } else if (event.toString().contains("FULLSCREEN")) {
                app.add(event.toString());
            }
        }
        // Each tag comes just before its bottom-navigation event.
        assertEquals("[CLICK_PLAYER_CONTROL_FULLSCREEN_IN, HideBottomNavigationEvent, "
                + "CLICK_PLAYER_CONTROL_FULLSCREEN_OUT, ShowBottomNavigationEvent]", app.toString());
        assertTrue(!player.isFullscreen());
        // Leaving fullscreen asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void liveShowsTheLiveWidgetAndPauseStopsIt() throws Exception {
        // Tortue Verte's third row is a live.
        ActivityController<HeroActivity> hero = PlayerHost.openHero("tortue");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED", "fr.telrobex.player.ACTION_PLAYER_ON_ERROR");
        HeroActivity activity = PlayerHost.show(hero);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        list.scrollToPosition(2);
        // Scrolling alone does not create the row's holder; running lets the list lay it out
        // before it is clicked.
        assertTrue(PlayerHost.run(1000, () -> list.findViewHolderForAdapterPosition(2) != null));
        // Cleared so the checks below see only what follows the tap on the live row.
        seen.clear();
        ((VideoViewHolder) list.findViewHolderForAdapterPosition(2)).getContainer().performClick();
        assertTrue(PlayerHost.run(10000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        assertEquals("100303@Ludo", player.getCurrentVideo().value);
        assertEquals("[PlayLiveWidget]", PlayerHost.widgets(player).toString());

        // The stand-in's live playlist moves on, a segment (3 s) at each request of it, and the
        // player's position is in that window: the live plays for a minute of the app's clock,
        // its position in the stream advancing.
        int requested = liveRequests();
        // Six rounds of up to 10 s each; a round ends early only if an error broadcast arrives.
        List<Long> positions = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            PlayerHost.run(10000, () -> seen.toString().contains("PLAYER_ON_ERROR"));
            // Position in the stream: 3 s for each live playlist request since the mark, plus the
            // player's position. For example, 4 requests and a position of 2 give 14.
            positions.add(3 * (liveRequests() - requested) + player.getCurrentPosition());
        }
        System.out.println("Live positions in the stream every 10 s: " + positions);
        assertTrue(seen.toString(), !seen.toString().contains("PLAYER_ON_ERROR"));
        // Each round's value must be strictly greater than the previous one.
        for (int i = 1; i < positions.size(); i++) {
            assertTrue(positions.toString(), positions.get(i) > positions.get(i - 1));
        }

        // The live widget's pause is its stop button.
        PlayerHost.find(player, PlayLiveWidget.class).findViewById(R.id.stop_button).performClick();
        assertTrue(PlayerHost.run(2000, () -> seen.contains("PLAYER_STATE_CHANGED READY")));
        // Stop must lead from STOPPED to READY, and these must be the last three broadcasts.
        assertEquals("[MEDIA_PLAYING_STARTED, PLAYER_STATE_CHANGED STOPPED, PLAYER_STATE_CHANGED READY]",
                seen.subList(seen.size() - 3, seen.size()).toString());
        // Gives the widgets half a second to switch before they are read.
        PlayerHost.run(500, () -> false);
        // Stopped, the player offers to launch the live again.
        assertEquals("[LaunchWidget]", PlayerHost.widgets(player).toString());
    }

    /**
     * Counts live playlist requests over the whole request list; only differences between two
     * calls are used.
     */
    private static int liveRequests() throws Exception {
        int count = 0;
        for (String request : TestHost.standIn().getRequests()) {
            count += request.contains("/hls/live-") ? 1 : 0;
        }
        return count;
    }

    /**
     * Exact matches only; an entry with any added text is not counted.
     */
    private static int count(List<String> seen, String what) {
        int count = 0;
        for (String one : seen) {
            count += one.equals(what) ? 1 : 0;
        }
        return count;
    }
}
