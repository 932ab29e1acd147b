package fr.telrobex.ludo.event.playlist;

/**
 * Asks the playlist to move to this item position.
 */
public class SetPlayListItemPositionEvent {
    private int mPosition;

    public SetPlayListItemPositionEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
