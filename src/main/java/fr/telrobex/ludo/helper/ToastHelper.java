/*
 * Shows long toasts centred on screen: three fixed download error messages taken from string
 * resources, and one with caller-supplied text. Each method follows the same steps, so a change to
 * duration or placement has to be repeated in all four.
 */
package fr.telrobex.ludo.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import fr.telrobex.ludo.R;

public final class ToastHelper {

    private ToastHelper() {
        throw new java.lang.AssertionError("Instantiating helper class...");
    }

    public static void showDownloadError(Context context) {
        // The application context keeps the toast from holding a reference to the caller, such as
        // an Activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), R.string.download_error_message, Toast.LENGTH_LONG);
        // Gravity.CENTER with zero offsets moves the toast from its default bottom position to the
        // screen's middle.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showEmptyPlaylistError(Context context) {
        Toast toast = Toast.makeText(context.getApplicationContext(), R.string.download_empty_playlist_error_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showDownloadMemoryError(Context context) {
        Toast toast = Toast.makeText(context.getApplicationContext(), R.string.download_memory_error_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show (Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
