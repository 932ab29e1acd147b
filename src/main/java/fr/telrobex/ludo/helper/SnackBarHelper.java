/*
 * Shows a long connectivity-error Snackbar with its padding cleared and a caller-given bottom
 * margin, so it sits above bottom content.
 */
package fr.telrobex.ludo.helper;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import fr.telrobex.ludo.R;

public final class SnackBarHelper {

    private SnackBarHelper() {
        throw new java.lang.AssertionError("Instantiating helper class...");
    }

    public static void makeConnectivityError(View view, int bottomMargin) {
        Snackbar snackbar = Snackbar.make(view, R.string.error_connectivity_global, Snackbar.LENGTH_LONG);
        snackbar.getView().setPadding(0, 0, 0, 0);
        // This cast requires the Snackbar's parent to be a CoordinatorLayout; other layout params
        // throw ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)snackbar.getView().getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        snackbar.getView().setLayoutParams(params);
        snackbar.show();
    }
}
