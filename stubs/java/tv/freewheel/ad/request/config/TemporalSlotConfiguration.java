package tv.freewheel.ad.request.config;

/**
 * Stand-in for FreeWheel's temporal slot of a request (the ad SDK is not available): a custom id,
 * an ad unit (preroll or midroll) and a time position in seconds.
 */
public class TemporalSlotConfiguration {

    public final String customId;
    public final String adUnit;
    public final int timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, int timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }
}
