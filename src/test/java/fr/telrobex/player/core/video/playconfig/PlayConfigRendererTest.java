/*
 * Checks that an HLS video with format hls_v1 gets the ExoPlayer2 renderer by default. It checks
 * this both through RendererUtil and through the player a prepared PlayConfig builds. After the
 * PROD configuration is set to force the ExoPlayer 1 renderer, both checks must switch to
 * ExoPlayer. Each check goes through the same prepare helper, so the two cases differ only in the
 * configuration's renderer setting, and that setting must be changed before preparing.
 */
package fr.telrobex.player.core.video.playconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.util.RendererUtil;
import fr.telrobex.player.webservice.model.gio.Video;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayConfigRendererTest {

    /**
     * Builds a controller over the Robolectric application, with attributes made from a null
     * attribute set and an empty activity reference. It obtains a PlayConfig for the video with
     * Long.MAX_VALUE as the second argument and prepares it, so getPlayer on the result returns
     * the player that preparing created.
     */
    private static PlayConfig prepare(Video video) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlayConfigController controller = new PlayConfigController(context, new FtvPlayerAttrs(context, null),
                new WeakReference<Activity>(null));
        PlayConfig playConfig = controller.obtain(video, Long.MAX_VALUE);
        playConfig.prepare();
        return playConfig;
    }

    @Test
    public void exoPlayer2ByDefaultAndExoPlayer1WhenForced() throws Exception {
        FtvPlayerConfiguration configuration = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        Video video = new Video("https://media.ludo.example/hls/master.m3u8");
        video.setVideoPath("https://media.ludo.example/hls/master.m3u8");
        video.setFormat("hls_v1");

        assertEquals(RendererType.ExoPlayer2, RendererUtil.getRendererType(video));
        assertTrue(prepare(video).getPlayer() instanceof FtvExoPlayer2);

        // The instance that init returned is changed in place. The same, unchanged video then
        // resolves to ExoPlayer, so the renderer choice follows this setting and not the video
        // alone.
        configuration.setVideoRendererConfig(FtvPlayerConfiguration.VideoRendererConfig.FORCE_EXO1_RENDERER);
        assertEquals(RendererType.ExoPlayer, RendererUtil.getRendererType(video));
        assertTrue(prepare(video).getPlayer() instanceof FtvExoPlayer);
    }
}
