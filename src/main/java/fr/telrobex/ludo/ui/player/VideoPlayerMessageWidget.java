/*
 * An overlay widget for the player whose visibility is driven only by EventBus events, not by the
 * player. show and hide are overridden as empty methods, so the player's own calls have no effect.
 * The private forceShow and forceHide reach the base implementations instead. Download-message and
 * offline-removal events show it, while a play-video event or a completed download hides it. It
 * registers with the bus when constructed and unregisters when detached from the window.
 */
package fr.telrobex.ludo.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.offline.DownloadProgressCompleteEvent;
import fr.telrobex.ludo.event.offline.RemoveOfflineVideosEvent;
import fr.telrobex.ludo.event.offline.ShowDownloadMessageEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.player.ui.widget.AbstractWidget;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class VideoPlayerMessageWidget extends AbstractWidget {

    public VideoPlayerMessageWidget(Context context, String uuid) {
        super(context, uuid);
        setDisplayRules(4194304);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.widget_player_message, this);
        ButterKnife.bind(this, view);
        // Registration must be matched by the unregister in onDetachedFromWindow, or the bus keeps
        // delivering events to this view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty so that the player toggling its widgets cannot change this one; only the event
     * handlers below can.
     */
    @Override
    @DebugLog
    public void hide() {}

    @Override
    @DebugLog
    public void show() {}

    /**
     * MAIN thread mode delivers on the UI thread, so the view can be shown or hidden even when the
     * event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowDownloadMessageEvent event) {
        forceShow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveOfflineVideosEvent event) {
        forceShow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlayerPlayVideoEvent event) {
        forceHide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressCompleteEvent event) {
        forceHide();
    }


    /**
     * Calls super directly to bypass the empty overrides above.
     */
    private void forceShow() {
        super.show();
    }

    private void forceHide() {
        super.hide();
    }
}
