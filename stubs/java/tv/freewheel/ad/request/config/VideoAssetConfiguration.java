package tv.freewheel.ad.request.config;

/**
 * Stand-in for FreeWheel's video asset of a request (the ad SDK is not available).
 */
public class VideoAssetConfiguration {

    final String id;
    final int idType;
    final int duration;
    final int durationType;
    final int autoPlayType;
    String fallbackId;

    public VideoAssetConfiguration(String id, int idType, int duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
