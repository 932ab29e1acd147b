package tv.freewheel.ad.interfaces;

/**
 * Stand-in for FreeWheel's ad manager (the ad SDK is not available).
 */
public interface IAdManager {

    void setNetwork(int networkId);

    IAdContext newContext();
}
