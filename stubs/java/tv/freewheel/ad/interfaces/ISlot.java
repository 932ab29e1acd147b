package tv.freewheel.ad.interfaces;

import java.util.List;

import tv.freewheel.ad.AdInstance;

/**
 * Stand-in for FreeWheel's ad slot (the ad SDK is not available).
 */
public interface ISlot {

    String getCustomId();

    int getType();

    int getTimePositionClass();

    double getTotalDuration();

    double getPlayheadTime();

    List<AdInstance> getAdInstances();

    void preload();

    void play();

    void pause();

    void resume();

    void stop();
}
