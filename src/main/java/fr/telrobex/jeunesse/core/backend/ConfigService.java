package fr.telrobex.jeunesse.core.backend;

import fr.telrobex.jeunesse.core.model.DeviceConfiguration;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service providing all the methods used to manage the configuration.
 */
public interface ConfigService {

    /**
     * Gets the configuration of a device.
     *
     * @param deviceConfig the device configuration identifier
     * @return the device configuration.
     */
    @GET("/api/common/device-configs/{deviceConfig}")
    Call<DeviceConfiguration> getDeviceConfig(@Path("deviceConfig") String deviceConfig);

}
