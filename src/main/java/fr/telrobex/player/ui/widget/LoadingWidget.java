package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;

/**
 * Full-screen loading spinner. Its display is delayed and routed through a handler so that a
 * stream which loads quickly never flashes the spinner.
 */
public class LoadingWidget extends AnimAbstractWidget {

    private static final String LOG_TAG = LoadingWidget.class.getSimpleName();

    // Delay before the spinner is actually displayed
    private static final long SHOW_SPINNER_WITH_DELAY_MS = 500;

    private final AnimationDrawable mSpinnerAnimation;
    private final VisibilityHandler mVisibilityHandler;

    /**
     * Constructor.
     *
     * @param ctx                context
     * @param playerAttributes   custom attributes, if needed
     */
    public LoadingWidget(Context ctx, FtvPlayerAttrs playerAttributes) {
        super(ctx, playerAttributes, R.layout.widget_flat_loading_screen);

        /*-- Display rules --*/
        setDisplayRules(4195712);

        /*-- VisibilityHandler to show/hide spinner --*/
        mVisibilityHandler = new VisibilityHandler(this);

        /*-- Customed frames loaded from XML --*/
        ImageView spinnerView = (ImageView) findViewById(R.id.loading_screen_spinner_view);
        spinnerView.setBackgroundResource(R.drawable.flat_spinner);
        mSpinnerAnimation = (AnimationDrawable) spinnerView.getBackground();
    }

    @Override
    public void show() {
        // Does not show right away. It only schedules a display, which happens
        // SHOW_SPINNER_WITH_DELAY_MS later unless hide() comes first.
        mVisibilityHandler.show();
    }

    @Override
    public void hide() {
        // Also goes through the handler, so it cancels any pending delayed show before hiding.
        mVisibilityHandler.hide();
    }

    /**
     * Called by {@link VisibilityHandler} to show the view after a given delay.
     */
    private void execShow() {
        // The animation is started before the view becomes visible, so the first visible frame is
        // already animating.
        mSpinnerAnimation.start();
        super.show();
    }

    /**
     * Called by {@link VisibilityHandler} to hide the view
     */
    private void execHide() {
        // The view is hidden before the animation stops, so a frozen frame is never shown.
        super.hide();
        mSpinnerAnimation.stop();
    }

    @Override
    public void unregister() {
        super.unregister();
        // Calls the handler-based hide() so that a show still pending when the widget is
        // unregistered is dropped.
        hide();
    }

    /**
     * Delay visibility animation with this class.
     * This handler helps:
     * - decide when to show the spinner, not to block the player when it is "quickly" loaded
     * - hide the spinner immediately, aborting its scheduled display
     */
    private static class VisibilityHandler extends Handler {

        private static final int MESS_SHOW = 1;
        private static final int MESS_HIDE = 2;

        private final LoadingWidget mWidget;

        VisibilityHandler(LoadingWidget widget) {
            // Bound to the main looper, so execShow and execHide always run on the UI thread,
            // whatever thread calls show() or hide().
            super(Looper.getMainLooper());
            mWidget = widget;
        }

        /**
         * Show this widget after a given delay.
         * If it takes less than the delay to load the stream, don't show at all.
         * Does nothing if this handler has already scheduled a show request.
         */
        public void show() {
            // The first pending request wins. Calling show() again within the delay does not push
            // the display back.
            if (!hasMessages(MESS_SHOW)) {
                this.sendEmptyMessageDelayed(MESS_SHOW, SHOW_SPINNER_WITH_DELAY_MS);
            }
        }

        /**
         * Immediately stop a scheduled display for this widget, and hide it
         */
        public void hide() {
            // The pending show must be removed first, or it could still fire after the hide.
            this.removeMessages(MESS_SHOW);
            // Sent even when nothing is displayed, so hide() is harmless to call repeatedly.
            this.sendEmptyMessage(MESS_HIDE);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case MESS_SHOW:
                    mWidget.execShow();
                    break;
                case MESS_HIDE:
                    mWidget.execHide();
                    break;
            }
        }
    }

}
