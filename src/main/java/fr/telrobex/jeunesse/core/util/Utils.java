/*
 * Static helpers for device and package facts. initConstants caches a tablet flag read from a
 * boolean resource. The package name and a formatted version label are read from the
 * PackageManager. When the package lookup fails, both fall back to the version_unavailable string.
 */
package fr.telrobex.jeunesse.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import fr.telrobex.jeunesse.core.R;

/**
 * Utility class.
 * Used to initialize all utility UI constants. See {@link Utils#initConstants(Context)}.
 */
public final class Utils {

    //region FIELDS

    private static boolean sIsTablet;

    //endregion FIELDS

    //region CONSTRUCTOR

    private Utils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /** This has to be called before {@link #isTablet()} is used */
    public static void initConstants(@NonNull final Context context) {
        sIsTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isTablet() {
        // Stays false, the default for a static boolean, until initConstants has run.
        return sIsTablet;
    }

    public static String getApplicationId(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            return context.getResources().getString(R.string.version_unavailable);
        }
    }

    public static String getVersionLabel(final Context context) {
        // Starts at 0 so the fallback label still has a number for its second format argument.
        int versionCode = 0;
        String versionName;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            versionName = context.getResources().getString(R.string.version_unavailable);
        }

        // The name is the first format argument and the code the second; with a pattern such as
        // "%1$s (%2$d)", name 2.1 and code 42 give "2.1 (42)".
        return String.format(context.getResources().getString(R.string.version_label), versionName, versionCode);
    }

    //endregion PUBLIC API
}
