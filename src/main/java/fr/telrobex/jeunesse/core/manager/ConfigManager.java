/*
 * Loads a device configuration by id through a repository over a datastore, both built afresh on
 * every call with this manager's context; any failure is thrown to the caller.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;

import fr.telrobex.jeunesse.core.data.config.ConfigDatastore;
import fr.telrobex.jeunesse.core.data.config.ConfigRepository;
import fr.telrobex.jeunesse.core.model.DeviceConfiguration;

import hugo.weaving.DebugLog;

public class ConfigManager extends BaseManager {

    public ConfigManager(Context context) {
        super(context);
    }

    @DebugLog
    public DeviceConfiguration retrieveDeviceConfiguration(String id) throws Exception {
        ConfigRepository repository = new ConfigRepository(new ConfigDatastore(getContext()));
        return repository.getDeviceConfig(id);
    }
}
