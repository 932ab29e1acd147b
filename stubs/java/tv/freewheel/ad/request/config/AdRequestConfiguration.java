/*
 * Its server URL and profile only reach toString here, while the SDK sends the request to that
 * server.
 */
package tv.freewheel.ad.request.config;

import java.util.ArrayList;

/**
 * Stand-in for FreeWheel's ad request (the ad SDK is not available): the server, profile, site
 * section, video asset, temporal slots and key-values of one request.
 */
public class AdRequestConfiguration {

    final String serverUrl;
    final String profile;
    SiteSectionConfiguration siteSection;
    VideoAssetConfiguration videoAsset;
    private final ArrayList<TemporalSlotConfiguration> mSlots = new ArrayList<>();
    private final ArrayList<KeyValueConfiguration> mKeyValues = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        mSlots.add(slot);
    }

    public ArrayList<TemporalSlotConfiguration> getSlotConfigurations() {
        return mSlots;
    }

    public ArrayList<KeyValueConfiguration> getKeyValueConfigurations() {
        return mKeyValues;
    }

    @Override
    public String toString() {
        return serverUrl + " profile=" + profile
                + " siteSection=" + (siteSection != null ? siteSection.id + "/" + siteSection.fallbackId : null)
                + " videoAsset=" + (videoAsset != null ? videoAsset.id + "/" + videoAsset.fallbackId + " " + videoAsset.duration + "s" : null)
                + " slots=" + mSlots.size() + " keyValues=" + mKeyValues.size();
    }
}
