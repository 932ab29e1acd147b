package fr.telrobex.jeunesse.core.data.config;

import android.content.Context;

import fr.telrobex.jeunesse.core.backend.ConfigService;
import fr.telrobex.jeunesse.core.data.CoreDatastore;
import fr.telrobex.jeunesse.core.model.DeviceConfiguration;

/**
 * A datastore class responsible of managing the configuration loading.
 */
@SuppressWarnings("unused")
public class ConfigDatastore extends CoreDatastore {

    /**
     * Instantiates a new Config datastore.
     *
     * @param context the app context
     */
    public ConfigDatastore(Context context) {
        // No source is needed because the config endpoint has no remote segment, so mRemote stays
        // null.
        super(context, null);
    }

    /**
     * Gets a device configuration from the remote host.
     *
     * @return the device configuration
     * @throws Exception the exception if any
     */
    public DeviceConfiguration getDeviceConfig(String deviceConfig) throws Exception {
        // A new adapter and service are built for each request rather than cached.
        ConfigService service = createApiRestAdapter().create(ConfigService.class);
        // Blocking call that must run off the main thread; body is null when the response is
        // unsuccessful.
        return service.getDeviceConfig(deviceConfig).execute().body();
    }

}
