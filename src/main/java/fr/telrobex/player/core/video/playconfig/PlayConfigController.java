/*
 * Caches one PlayConfig per media UUID and decides when to rebuild it. obtain() creates a new
 * config when none exists, when the cached one reports itself expired, or when a non-ad media has
 * a start position pending in the shared attrs; the config it replaces is released.
 * flushPlayConfig() releases every cached config and empties the cache.
 */
package fr.telrobex.player.core.video.playconfig;

import android.app.Activity;
import android.content.Context;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.util.RendererUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayConfigController {
    private static final String LOG_TAG = PlayConfigController.class.getSimpleName();

    private final Context mContext;
    private final FtvPlayerAttrs mFtvPlayerAttrs;
    /**
     * Keyed by media UUID, so each media has at most one config.
     */
    private final Map<UUID, PlayConfig> mMapPlayConfig;
    private final WeakReference<Activity> mActivityWeakRef;

    public PlayConfigController(Context context, final FtvPlayerAttrs ftvPlayerAttrs, WeakReference<Activity> activityWeakRef) {
        this.mContext = context;
        this.mFtvPlayerAttrs = ftvPlayerAttrs;
        this.mMapPlayConfig = new HashMap<>();
        this.mActivityWeakRef = activityWeakRef;
    }

    public PlayConfig obtain(final Media media, final long refreshRateInMs) throws FtvPlayerException {
        synchronized (this) {
            // An expired config is released and replaced; so is one that a start position
            // waits for, as only a new config reads it.
            if (!mMapPlayConfig.containsKey(media.getUUID()) || mMapPlayConfig.get(media.getUUID()).isExpired()
                    || (!media.isAd() && mFtvPlayerAttrs.startPositionSec > 0)) {
                // The renderer comes from RendererUtil for this media; put returns the config it
                // displaced, which is released only after the new one is stored.
                PlayConfig previous = mMapPlayConfig.put(media.getUUID(), new PlayConfig(mContext, mFtvPlayerAttrs, RendererUtil.getRendererType(media), media, refreshRateInMs, mActivityWeakRef));
                if (previous != null) {
                    release(previous);
                }
            }
        }
        return mMapPlayConfig.get(media.getUUID());
    }

    public void flushPlayConfig() {
        try {
            for (Map.Entry<UUID, PlayConfig> entry : mMapPlayConfig.entrySet()) {
                entry.getValue().release();
            }
        } catch (Exception exception) {
            Log.w(LOG_TAG, "Error when flushing PlayConfig in controller", exception);
        } finally {
            // Clearing in finally leaves the cache empty even when a release throws.
            mMapPlayConfig.clear();
        }
    }

    /**
     * Overridable hook that obtain() uses to release a displaced config.
     */
    protected void release(PlayConfig playConfig) {
        playConfig.release();
    }
}
