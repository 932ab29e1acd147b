/*
 * Declares a small part of FreeWheel's IAdContext, which has many more methods.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * Stand-in for FreeWheel's ad context (the ad SDK is not available).
 */
public interface IAdContext {

    IConstants getConstants();

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout videoDisplayBase);

    void setParameter(String name, String value, int level);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    ISlot getSlotByCustomId(String customId);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void setActivityState(String activityState);

    void setVideoState(String videoState);
}
