/*
 * Stores and reads typed values in one shared preference file, prefixing each key so several named
 * instances can share it. Getters fall back to a default when the key is absent, and store methods
 * queue the write with apply() and report only whether building the edit threw. Every instance
 * opens the same file, whatever name it was given.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Typed get and store helpers; every key is stored with the prefix "fr.telrobex." + name +
 * ".preferences" in front of it.
 */
public class SharedPreferencesManager {

    private static final String LOG_TAG = SharedPreferencesManager.class.getSimpleName();
    private static final String PREFS_NAME_SUFFIX = "fr.telrobex.";
    private static final String PREFS_NAME = ".preferences";

    private final SharedPreferences mSettings;
    private final String mPrefName;

    public SharedPreferencesManager(Context context, String name) {
        // Example: name "app" and key "x" give the stored key "fr.telrobex.app.preferences" + "x".
        mPrefName = PREFS_NAME_SUFFIX + name + PREFS_NAME;
        mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Use this to tell a stored empty string from a missing key, since getString returns "" for
     * both.
     */
    public boolean contains(String name) {
        return mSettings.contains(mPrefName + name);
    }

    public String getString(String name) {
        return mSettings.getString(mPrefName + name, "");
    }

    public boolean storeString(String name, String value) {
        try {
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putString(mPrefName + name, value);

            // apply() updates memory at once and writes to disk in the background, so true means
            // the edit was queued, not that it reached disk.
            editor.apply();
        } catch (Exception e) {
            // Any exception from building the edit is logged and turned into false rather than
            // thrown.
            Log.w(LOG_TAG, "storeString: ", e);
            return false;
        }

        return true;
    }

    public int getInt(String name, int defaultValue) {
        return mSettings.getInt(mPrefName + name, defaultValue);
    }

    public boolean storeInt(String name, int value) {
        try {
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putInt(mPrefName + name, value);

            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "storeInt: ", e);
            return false;
        }

        return true;
    }

    public long getLong(String name, long defaultValue) {
        return mSettings.getLong(mPrefName + name, defaultValue);
    }

    public boolean storeLong(String name, long value) {
        try {
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putLong(mPrefName + name, value);

            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "storeLong: ", e);
            return false;
        }

        return true;
    }

    /**
     * Absent keys read as false.
     */
    public boolean getBoolean(String name) {
        return mSettings.getBoolean(mPrefName + name, false);
    }

    public boolean storeBoolean(String name, boolean value) {
        try {
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putBoolean(mPrefName + name, value);

            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "storeBoolean: ", e);
            return false;
        }

        return true;
    }

    /**
     * clear() empties the whole shared file, so it also removes keys stored by instances with
     * other names, not only this prefix.
     */
    public void flush() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.clear();
        editor.apply();
    }
}
