package tv.freewheel.ad.request.config;

/**
 * Stand-in for FreeWheel's key-value targeting entry of a request (the ad SDK is not available).
 */
public class KeyValueConfiguration {
}
