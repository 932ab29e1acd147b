/*
 * Immutable event reporting a denied permission together with the request code, which lets a
 * subscriber tell which request the denial answers.
 */
package fr.telrobex.ludo.event.permission;

import android.support.annotation.NonNull;

public class OnPermissionDeniedEvent {

    private final String mPermission;
    private final int mRequestCode;

    public OnPermissionDeniedEvent(@NonNull String permission, int requestCode) {
        mPermission = permission;
        mRequestCode = requestCode;
    }

    public String getDeniedPermission() {
        return mPermission;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
