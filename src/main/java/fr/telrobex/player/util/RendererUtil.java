package fr.telrobex.player.util;

import android.os.Build;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.webservice.model.Media;

/**
 * Util class for renderer Process choice of the renderer depending on the media.
 */
public class RendererUtil {

    private RendererUtil() {
    }

    /**
     * Get the base {@link RendererType} based on {@link ContentType} and the device.
     */
    public static RendererType getRendererType(Media media) {
        return getRendererType(media.getContentType());
    }

    /**
     * Get the base {@link RendererType} based on {@link ContentType} and the device.
     */
    public static RendererType getRendererType(ContentType contentType) {

        // A forced renderer in the configuration wins over the content type and the device
        // version.
        switch (FtvPlayerConfiguration.getInstance().getVideoRendererConfig()) {
            case FORCE_NATIVE_RENDERER:
                return RendererType.MediaPlayer;
            case FORCE_EXO1_RENDERER:
                return RendererType.ExoPlayer;
            case FORCE_EXO_RENDERER:
                return RendererType.ExoPlayer2;
            case FORCE_VU_DRM_RENDERER:
                return RendererType.VuDrmPlayer;
        }

        // Every content type, and null, currently ends at the default renderer.
        if (contentType != null) {
            switch (contentType) {
            case DEFAULT:
                return getDefaultRenderer();
            }
        }
        return getDefaultRenderer();
    }

    private static RendererType getDefaultRenderer() {
        // ExoPlayer2 is used only from Jelly Bean up; older devices fall back to MediaPlayer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return RendererType.ExoPlayer2;
        }
        else {
            return RendererType.MediaPlayer;
        }
    }
}
