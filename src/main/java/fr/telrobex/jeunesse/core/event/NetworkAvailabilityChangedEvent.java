package fr.telrobex.jeunesse.core.event;

/**
 * Event class describing a change of the network availability.
 */
public class NetworkAvailabilityChangedEvent {

    /**
     * Immutable after construction; set once.
     */
    private boolean mIsAvailable;
    /**
     * Independent of availability: both flags may be set together.
     */
    private boolean mIsLowConnectivity;

    /**
     * Instantiates a new Network availability changed event.
     *
     * @param isAvailable       whether the network is available
     * @param isLowConnectivity whether the connectivity is low
     */
    public NetworkAvailabilityChangedEvent(boolean isAvailable, boolean isLowConnectivity) {
        mIsAvailable = isAvailable;
        mIsLowConnectivity = isLowConnectivity;
    }

    /**
     * Is the network available
     * @return true if the network is online
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Meaningful mainly when isAvailable is true.
     */
    public boolean isLowConnectivity() {
        return mIsLowConnectivity;
    }
}
