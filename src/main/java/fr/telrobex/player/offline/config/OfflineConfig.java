/*
 * Reads and writes the offline module's settings in a private SharedPreferences file: storage
 * path, quality bandwidth, maximum memory size, Wi-Fi-only, serial download mode and two
 * notification flags. Each getter returns the stored value or its default. If the read throws (for
 * example, when a key was stored with another type), the getter logs the error and returns the
 * default. Each setter writes with commit() and logs failures instead of throwing. Instances cache
 * no values, so any two instances built on the same context see the same data. The one derived
 * value, the default storage path, is computed once per instance in the constructor.
 */
package fr.telrobex.player.offline.config;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.offline.utils.FileUtils;
import fr.telrobex.player.util.logger.Log;

import java.io.File;

public class OfflineConfig {

	private static final String LOG_TAG = OfflineConfig.class.getSimpleName();

	private static final String PREFS_NAME = "fr.telrobex.player.offline.config";

	private static final String PREFS_MAX_MEMORY_SIZE_KEY = "fr.telrobex.player.offline.config.max.memory.size.key";
	/**
	 * 1024^3 = 1,073,741,824 bytes.
	 */
	private static final long DEFAULT_MEMORY_SIZE_BYTES = 1024L * 1024L * 1024L;

	private static final String PREFS_QUALITY_BANDWITH_KEY = "fr.telrobex.player.offline.config.quality.bandwidth.key";
	/**
	 * 600 * 1000 = 600,000. The unit is decided by whatever reads getQualityBandwith.
	 */
	private static final int DEFAULT_QUALITY_BANDWITH = 600 * 1000;

	private static final String PREFS_WIFI_ONLY_KEY = "fr.telrobex.player.offline.config.wifi.only.key";
	private static final boolean DEFAULT_WIFI_ONLY_VALUE = true;

	private static final String PREFS_STORAGE_PATH_KEY = "fr.telrobex.player.offline.config.storage.path.key";
	/**
	 * A directory name that starts with a dot. It is appended to the available storage directory
	 * to form the default path.
	 */
	private static final String DEFAULT_STORAGE_DIR_NAME = ".ftvpoffline";
	/**
	 * Per instance rather than static, because it depends on the Context given to the constructor.
	 */
	private final String mDefaultStoragePath;

	private static final String PREFS_STATUS_NOTIFICATION_KEY = "fr.telrobex.player.offline.config.status.notification.key";
	private static final boolean DEFAULT_STATUS_NOTIFICATION_VALUE = true;

	private static final String PREFS_STATUS_NOTIFICATION_KEEP_VISIBLE_KEY = "fr.telrobex.player.offline.config.status.notification.keep.visible.key";
	private static final boolean DEFAULT_STATUS_NOTIFICATION_KEEP_VISIBLE_VALUE = false;

    private static final String PREFS_DOWNLOAD_SERIAL_MODE_KEY = "fr.telrobex.player.offline.config.download.serial.mode.key";
    private static final boolean DEFAULT_DOWNLOAD_SERIAL_MODE_VALUE = true;

    private final Context mContext;
	private final SharedPreferences mSharedPreferences;

	/**
	 * Private, so obtain is the only way to create an instance.
	 */
	private OfflineConfig(Context context) {

		this.mContext = context;
		this.mSharedPreferences = this.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Example: if FileUtils returns "/x", the default path is "/x/.ftvpoffline".
		this.mDefaultStoragePath = FileUtils.getAvailableStorageDirectoryPath(context) + File.separator + DEFAULT_STORAGE_DIR_NAME;
	}

	/**
	 * Wraps any exception from the constructor in an unchecked RuntimeException, so callers need
	 * no try/catch but still fail if setup fails.
	 */
	public static OfflineConfig obtain(Context context) {

		try {

			return new OfflineConfig(context);
		}
		catch(Exception e) {

			throw new RuntimeException("Error when trying to instanciate local hls server.", e);
		}
	}

	/**
	 * Returns the Context given to obtain, as it was passed.
	 */
	public Context getContext() {
		return mContext;
	}

	public String getStoragePath() {

		try {
			// If nothing is stored under the key, the per-instance default path is returned.
			return this.mSharedPreferences.getString(PREFS_STORAGE_PATH_KEY, this.mDefaultStoragePath);
		}
		catch (Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return this.mDefaultStoragePath;
		}
	}

	public void setStoragePath(String path) {

		try {
			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			// In SharedPreferences, putting a null String removes the key, so setStoragePath(null)
			// makes the getter fall back to the default.
			editor.putString(PREFS_STORAGE_PATH_KEY, path);
			// commit() writes synchronously and blocks the calling thread until the write
			// completes. Its boolean result is not checked.
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

	public int getQualityBandwith() {

		try {
			// Returns the int stored under this key, or 600,000 if none is stored or the read
			// fails.
			return this.mSharedPreferences.getInt(PREFS_QUALITY_BANDWITH_KEY, DEFAULT_QUALITY_BANDWITH);
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return DEFAULT_QUALITY_BANDWITH;
		}
	}

	public void setQualityBandwith(int bandwith) {

		try {
			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putInt(PREFS_QUALITY_BANDWITH_KEY, bandwith);
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

	public long getMaxMemorySize() {

		try {
			// Read as a long, so a value stored under this key with putInt would throw here and
			// fall back to the 1 GiB default.
			return this.mSharedPreferences.getLong(PREFS_MAX_MEMORY_SIZE_KEY, DEFAULT_MEMORY_SIZE_BYTES);
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return DEFAULT_MEMORY_SIZE_BYTES;
		}
	}

	public void setMaxMemorySize(long maxMemorySize) {

		try {

			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putLong(PREFS_MAX_MEMORY_SIZE_KEY, maxMemorySize);
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

	public boolean getWifiOnly() {

		try {
			// Defaults to true when unset.
			return this.mSharedPreferences.getBoolean(PREFS_WIFI_ONLY_KEY, DEFAULT_WIFI_ONLY_VALUE);
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return DEFAULT_WIFI_ONLY_VALUE;
		}
	}

	public void setWifiOnly(boolean wifiOnly) {

		try {

			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putBoolean(PREFS_WIFI_ONLY_KEY, wifiOnly);
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

    public boolean getDownloadSerialMode() {

        try {
            // Defaults to true when unset.
            return this.mSharedPreferences.getBoolean(PREFS_DOWNLOAD_SERIAL_MODE_KEY, DEFAULT_DOWNLOAD_SERIAL_MODE_VALUE);
        }
        catch(Exception e) {

            Log.w(LOG_TAG, "Error while getting config.", e);
            return DEFAULT_DOWNLOAD_SERIAL_MODE_VALUE;
        }
    }

    public void setDownloadSerialMode(boolean serialModeEnable) {

        try {

            SharedPreferences.Editor editor = this.mSharedPreferences.edit();
            editor.putBoolean(PREFS_DOWNLOAD_SERIAL_MODE_KEY, serialModeEnable);
            editor.commit();
        }
        catch(Exception e) {

            Log.w(LOG_TAG, "Error while setting config.", e);
        }
    }

	public void setStatusNotifEnabled(boolean value) {

		try {

			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putBoolean(PREFS_STATUS_NOTIFICATION_KEY, value);
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

	public boolean isStatusNotifEnable() {

		try {

			// Defaults to true when unset.
			return this.mSharedPreferences.getBoolean(PREFS_STATUS_NOTIFICATION_KEY, DEFAULT_STATUS_NOTIFICATION_VALUE);
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return DEFAULT_STATUS_NOTIFICATION_VALUE;
		}
	}

	public void setStatusNotifKeepVisibleEnabled(boolean value) {

		try {

			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putBoolean(PREFS_STATUS_NOTIFICATION_KEEP_VISIBLE_KEY, value);
			editor.commit();
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while setting config.", e);
		}
	}

	public boolean isStatusNotifKeepVisibleEnable() {

		try {

			// Defaults to false, unlike the other boolean settings.
			return this.mSharedPreferences.getBoolean(PREFS_STATUS_NOTIFICATION_KEEP_VISIBLE_KEY, DEFAULT_STATUS_NOTIFICATION_KEEP_VISIBLE_VALUE);
		}
		catch(Exception e) {

			Log.w(LOG_TAG, "Error while getting config.", e);
			return DEFAULT_STATUS_NOTIFICATION_KEEP_VISIBLE_VALUE;
		}
	}

}
