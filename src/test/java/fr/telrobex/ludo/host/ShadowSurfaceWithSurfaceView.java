package fr.telrobex.ludo.host;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's SurfaceView: Robolectric's holder has no Surface (getSurface() is null), a device's
 * has one. This holder gives a real Surface and the view's frame, so the player can clear and
 * render to it.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceWithSurfaceView extends ShadowSurfaceView {

    @RealObject private SurfaceView mView;
    /**
     * One holder per view, so repeated getHolder calls give the same Surface.
     */
    private final HolderWithSurface mHolder = new HolderWithSurface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    /**
     * Robolectric's own methods use this holder too, so both paths share one Surface.
     */
    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return mHolder;
    }

    public class HolderWithSurface extends FakeSurfaceHolder {

        /**
         * Made once with the holder and kept for the view's life.
         */
        private final Surface mSurface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Read at each call from the view's current size, so the frame is 0x0 before layout.
            return new Rect(0, 0, mView.getWidth(), mView.getHeight());
        }
    }
}
