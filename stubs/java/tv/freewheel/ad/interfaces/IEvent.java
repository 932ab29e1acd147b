package tv.freewheel.ad.interfaces;

import java.util.HashMap;

/**
 * Stand-in for FreeWheel's event (the ad SDK is not available): a type and its data keyed by the
 * INFO_KEY_* constants.
 */
public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
