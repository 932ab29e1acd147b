package tv.freewheel.ad.request.config;

/**
 * Stand-in for FreeWheel's site section of a request (the ad SDK is not available).
 */
public class SiteSectionConfiguration {

    final String id;
    final int idType;
    String fallbackId;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
