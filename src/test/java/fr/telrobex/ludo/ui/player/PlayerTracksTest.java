package fr.telrobex.ludo.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.player.ui.widget.PlayVodWidget;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The accessibility dialog: the subtitles and audio tracks that ExoPlayer 2 finds in the stand-in's
 * HLS (gio 100102: French subtitles, French and English audio) are offered, and the choice is
 * kept for the next episode.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTracksTest {

    @After
    public void leave() {
        PlayerHost.close();
    }

    @Test
    public void tracksAreOfferedAndTheChoiceIsKept() throws Exception {
        ActivityController<HeroActivity> hero = PlayerHost.openHero("renard");
        VideoPlayer player = hero.get().findViewById(R.id.ftv_player);
        List<String> seen = PlayerHost.record(player, "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED", "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED", "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED");
        PlayerHost.show(hero);
        assertTrue(PlayerHost.run(20000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        seen.clear();
        PlayerHost.launch("100102@Ludo", "100102@Ludo");
        assertTrue(PlayerHost.run(10000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        pause(player);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("SUBTITLES_TRACK_DETECTED [subs:Français]",
                "AUDIO_TRACK_DETECTED [aud:Français, aud:English]")));

        PlayerHost.find(player, PlayVodWidget.class).findViewById(R.id.accessibility_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("[Accessibilité, Sous-titres, Aucun, Langue audio, aud:Français, Paramètres, OK]",
                TestHost.texts(dialog.getWindow().getDecorView()).toString());
        seen.clear();
        ((Spinner) dialog.findViewById(R.id.accessibility_settings_subtitle_spinner)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.accessibility_settings_audio_spinner)).setSelection(1);
        PlayerHost.run(500, () -> false);
        assertEquals("[SUBTITLES_TRACK_SELECTED subs:Français, AUDIO_TRACK_SELECTED aud:English]", seen.subList(0, 2).toString());
        dialog.dismiss();

        // The next episode starts with the kept choice, which its dialog shows.
        seen.clear();
        player.next();
        assertTrue(PlayerHost.run(10000, () -> seen.contains("MEDIA_PLAYING_STARTED")));
        pause(player);
        PlayerHost.find(player, PlayVodWidget.class).findViewById(R.id.accessibility_button).performClick();
        assertEquals("[Accessibilité, Sous-titres, subs:Français, Langue audio, aud:English, Paramètres, OK]",
                TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
    }

    /**
     * Pauses the episode. Its audio clock (Robolectric's AudioTrack) runs ahead of the app's, so the
     * app's clock stands still while the pause reaches ExoPlayer's thread, lest the episode end first.
     */
    private static void pause(VideoPlayer player) throws InterruptedException {
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        PlayerHost.run(500, () -> false);
    }
}
