/*
 * Wraps a SurfaceHolder and forwards each SurfaceHolder call to it unchanged, while also
 * remembering the most recent callback passed to addCallback. destroy() uses that remembered
 * callback to deliver a surfaceDestroyed event on demand, passing this wrapper as the holder,
 * without the wrapped surface itself being destroyed.
 */
package fr.telrobex.player.core.video.player.drm;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class CustomSurfaceHolder implements SurfaceHolder {

    private SurfaceHolder mSurfaceHolder;
    /**
     * Holds only the last added callback; a later addCallback replaces it, and removeCallback
     * leaves it set.
     */
    private Callback mPrivateCallback;

    public CustomSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    public void addCallback(Callback callback) {
        mSurfaceHolder.addCallback(callback);
        mPrivateCallback = callback;
    }

    @Override
    public void removeCallback(Callback callback) {
        mSurfaceHolder.removeCallback(callback);
    }

    @Override
    public boolean isCreating() {
        return mSurfaceHolder.isCreating();
    }

    @Override
    public void setType(int type) {
        mSurfaceHolder.setType(type);
    }

    @Override
    public void setFixedSize(int width, int height) {
        mSurfaceHolder.setFixedSize(width, height);
    }

    @Override
    public void setSizeFromLayout() {
        mSurfaceHolder.setSizeFromLayout();
    }

    @Override
    public void setFormat(int format) {
        mSurfaceHolder.setFormat(format);
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        mSurfaceHolder.setKeepScreenOn(screenOn);
    }

    @Override
    public Canvas lockCanvas() {
        return mSurfaceHolder.lockCanvas();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return mSurfaceHolder.lockCanvas(dirty);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public Rect getSurfaceFrame() {
        return mSurfaceHolder.getSurfaceFrame();
    }

    @Override
    public Surface getSurface() {
        return mSurfaceHolder.getSurface();
    }

    /**
     * Does nothing if addCallback was never called.
     */
    public void destroy() {
        if (mPrivateCallback != null) {
            mPrivateCallback.surfaceDestroyed(this);
        }
    }
}
