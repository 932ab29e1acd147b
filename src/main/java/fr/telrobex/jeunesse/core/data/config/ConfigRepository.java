package fr.telrobex.jeunesse.core.data.config;

import fr.telrobex.jeunesse.core.model.DeviceConfiguration;

/**
 * A central repository taking charge of managing config loading.
 */
@SuppressWarnings("unused")
public class ConfigRepository {

    /**
     * The config datastore instance.
     */
    private ConfigDatastore mConfigDatastore;

    /**
     * Instantiates a new config repository.
     *
     * @param configDatastore the config datastore
     */
    public ConfigRepository(ConfigDatastore configDatastore) {
        // The datastore is used unchanged; nothing here caches configurations.
        mConfigDatastore = configDatastore;
    }

    /**
     * Gets device config set.
     *
     * @return the config set
     * @throws Exception the exception if any
     */
    public DeviceConfiguration getDeviceConfig(String deviceConfig) throws Exception {
        // Delegates directly, so exceptions and null bodies reach the caller unchanged.
        return mConfigDatastore.getDeviceConfig(deviceConfig);
    }

}
