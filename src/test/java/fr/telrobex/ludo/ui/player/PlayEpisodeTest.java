/*
 * Opens Renard Roux's HeroActivity through PlayerHost, records player broadcasts by action, shows
 * the activity and steps PlayerHost.run until a condition holds. The first test checks the order
 * of state broadcasts, which widgets were visible at each step, the title and hero fields, and the
 * order of backend requests. The second picks the second episode from the list, then waits for the
 * player to move on to the third by itself when that episode ends. leave calls PlayerHost.close
 * after each test.
 */
package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.adapter.VideoViewHolder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Episodes played from HeroActivity: the content web service, geoblocking, the stream check, then
 * ExoPlayer 2 on the stand-in's HLS, the player's widgets following its state; another episode
 * picked in the list; an episode's end starting the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    @After
    public void leave() {
        PlayerHost.close();
    }

    @Test
    public void firstEpisodePlaysWithItsWidgetsTitleAndHero() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        // Recorder attached before show, so the earliest state changes are captured too.
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
        HeroActivity activity = PlayerHost.show(hero);
        Set<String> widgets = new LinkedHashSet<>();
        // At each step, pairs the latest broadcast with the widgets then visible; the set drops
        // steps that repeat a pair.
        assertTrue(PlayerHost.run(20000, () -> {
            if (!seen.isEmpty()) {
                widgets.add(seen.get(seen.size() - 1) + " " + PlayerHost.widgets(player));
            }
            // Done once two seconds of the episode have played.
            return player.getCurrentPosition() >= 2;
        }));

        // CREATE appears twice before PRELAUNCHING.
        assertEquals("[PLAYER_STATE_CHANGED CREATE, PLAYER_STATE_CHANGED CREATE, PLAYER_STATE_CHANGED PRELAUNCHING, "
                + "PLAYER_STATE_CHANGED READY, PLAYER_STATE_CHANGED LOADING, PLAYER_STATE_CHANGED PLAYING, "
                + "MEDIA_PLAYING_STARTED]", seen.toString());
        assertTrue(widgets.toString(), widgets.contains("PLAYER_STATE_CHANGED LOADING [LoadingWidget]"));
        assertTrue(widgets.toString(), widgets.contains("MEDIA_PLAYING_STARTED [PlayVodWidget]"));
        assertEquals("Renard Roux", ((TextView) activity.findViewById(R.id.video_hero_name)).getText().toString());
        assertEquals("Le terrier", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        // The content service, geolocation, the stream check, then ExoPlayer 2 loading the HLS.
        String requests = TestHost.standIn().getRequests().toString();
        // Content service call for 100101, the master playlist fetched twice, then a first segment
        // from either variant.
        assertTrue(requests, requests.matches(".*getInfosOeuvre/v2/\\?idDiffusion=100101&catalogue=Ludo.*"
                + "hls/100101/master.m3u8, .*hls/100101/master.m3u8, .*hls/(high|low)-0.ts.*"));
    }

    @Test
    public void anotherEpisodePickedThenTheNextAtItsEnd() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
        HeroActivity activity = PlayerHost.show(hero);
        TextView title = activity.findViewById(R.id.video_title);
        // One start and the first title mean the first episode is playing before the row is
        // tapped.
        assertTrue(PlayerHost.run(20000, () -> seen.size() == 1 && title.getText().toString().equals("Le terrier")));

        // Episode 2 has audio: ExoPlayer's audio clock (Robolectric's AudioTrack) runs ahead of the
        // host's clock, so it plays to its end in a few steps.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((VideoViewHolder) list.findViewHolderForAdapterPosition(1)).getContainer().performClick();
        // A second start and the second title show the tapped row took over.
        assertTrue(PlayerHost.run(10000, () -> seen.size() == 2 && title.getText().toString().equals("La rivière")));
        // A third start with no tap shows that episode 2's end launched episode 3.
        assertTrue(PlayerHost.run(15000, () -> seen.size() == 3 && title.getText().toString().equals("Le grand saut")));
        // Index 2 is the third entry of the playlist.
        assertEquals(2, player.getCurrentVideoIndex());
    }
}
