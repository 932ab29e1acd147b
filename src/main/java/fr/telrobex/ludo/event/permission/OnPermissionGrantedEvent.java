/*
 * Immutable event reporting a granted permission and its request code, built either from raw
 * values or straight from the request that asked for it.
 */
package fr.telrobex.ludo.event.permission;

import android.support.annotation.NonNull;

public class OnPermissionGrantedEvent {

    private final String mPermission;
    private final int mRequestCode;

    /**
     * Copies both values from the request, so the grant carries the same request code.
     */
    public OnPermissionGrantedEvent(@NonNull RequestPermissionEvent event) {
        this(event.getMissingPermission(), event.getRequestCode());
    }

    public OnPermissionGrantedEvent(@NonNull String permission, int requestCode) {
        mPermission = permission;
        mRequestCode = requestCode;
    }

    public String getGrantedPermission() {
        return mPermission;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
