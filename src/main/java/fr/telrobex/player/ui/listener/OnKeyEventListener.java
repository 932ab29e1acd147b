package fr.telrobex.player.ui.listener;

import android.view.KeyEvent;

/**
 * Receives the key events the player gets.
 */
public interface OnKeyEventListener {

    /**
     * @return true when the event was consumed.
     */
    boolean onKeyEvent(KeyEvent keyEvent);
}
