/*
 * Immutable event asking a subscriber to show a rationale for a permission, built from raw values
 * or copied from a RequestPermissionEvent.
 */
package fr.telrobex.ludo.event.permission;

import android.support.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

public class OnPermissionRationaleRequestedEvent {

    private final String mPermission;
    private final int mRequestCode;

    public OnPermissionRationaleRequestedEvent(@NonNull RequestPermissionEvent requestPermissionEvent) {
        this(requestPermissionEvent.getMissingPermission(), requestPermissionEvent.getRequestCode());
    }

    public OnPermissionRationaleRequestedEvent(@NonNull String permission, int requestCode) {
        mPermission = permission;
        mRequestCode = requestCode;
    }

    public String getPermission() {
        return mPermission;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Posts a ForceRequestPermissionEvent with this event's permission and request code on the
     * default EventBus, so the code pairing survives into the follow-up request; this event does
     * not request anything itself.
     */
    public void sendUserAcceptedResponseEvent() {

        // the user accepted the rationale: request the permission directly
        EventBus.getDefault().post(new ForceRequestPermissionEvent(mPermission, mRequestCode));
    }
}
