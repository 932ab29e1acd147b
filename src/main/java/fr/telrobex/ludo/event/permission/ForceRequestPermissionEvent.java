/*
 * Immutable event carrying a permission name and its request code;
 * OnPermissionRationaleRequestedEvent posts it on the default EventBus once the user accepts the
 * rationale.
 */
package fr.telrobex.ludo.event.permission;

import android.support.annotation.NonNull;

public class ForceRequestPermissionEvent {

    private final String mPermission;
    private final int mRequestCode;

    public ForceRequestPermissionEvent(@NonNull String permission, int requestCode) {
        mPermission = permission;
        mRequestCode = requestCode;
    }

    public String getMissingPermission() {
        return mPermission;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
