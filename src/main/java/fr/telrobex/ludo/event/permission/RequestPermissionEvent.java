/*
 * Immutable event asking for a permission under a request code; the grant and rationale events
 * each have a constructor copying both values from it.
 */
package fr.telrobex.ludo.event.permission;

import android.support.annotation.NonNull;

public class RequestPermissionEvent {
    private final String mPermission;
    private final int mRequestCode;

    public RequestPermissionEvent(@NonNull String permission, int requestCode) {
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
