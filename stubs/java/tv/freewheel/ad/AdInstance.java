package tv.freewheel.ad;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.ISlot;

/**
 * Stand-in for FreeWheel's ad of a slot (the ad SDK is not available). The stand-in's slots hold
 * none, so it is never made.
 */
public class AdInstance {

    private final ISlot mSlot;

    AdInstance(ISlot slot) {
        mSlot = slot;
    }

    public ISlot getSlot() {
        return mSlot;
    }

    public ArrayList<String> getEventCallbackURLs(String eventName, String eventType) {
        return new ArrayList<>();
    }
}
