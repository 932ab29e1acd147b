package tv.freewheel.ad.interfaces;

/**
 * Stand-in for FreeWheel's event listener (the ad SDK is not available).
 */
public interface IEventListener {

    void run(IEvent event);
}
