/*
 * Answers ad requests with no server: each completes on the main thread with success and one empty
 * slot per configured temporal slot, unlike FreeWheel's SDK, which asks the ad server and fills
 * the slots with its ads.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

/**
 * Stand-in for FreeWheel's ad context (the ad SDK is not available). A request completes
 * asynchronously, on the main thread, with the temporal slots it configured, each holding no ad;
 * playing a slot starts and ends it.
 */
class AdContext implements IAdContext {

    private final IConstants mConstants = new IConstants() {};
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, List<IEventListener>> mListeners = new HashMap<>();
    private final ArrayList<ISlot> mSlots = new ArrayList<>();

    @Override
    public IConstants getConstants() {
        return mConstants;
    }

    @Override
    public void setActivity(Activity activity) {
    }

    /**
     * Empty here, so nothing is drawn in the display base, which the SDK renders slot ads into.
     */
    @Override
    public void registerVideoDisplayBase(FrameLayout videoDisplayBase) {
    }

    @Override
    public void setParameter(String name, String value, int level) {
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        if (!mListeners.containsKey(eventType)) {
            mListeners.put(eventType, new ArrayList<IEventListener>());
        }
        mListeners.get(eventType).add(listener);
    }

    @Override
    public void removeEventListener(String eventType, IEventListener listener) {
        if (mListeners.containsKey(eventType)) {
            mListeners.get(eventType).remove(listener);
        }
    }

    /**
     * The timeout is only logged and the request cannot fail, so no error event is dispatched,
     * unlike the SDK, whose requests can time out.
     */
    @Override
    public void submitRequestWithConfiguration(final AdRequestConfiguration configuration, double timeoutSeconds) {
        Log.d(AdManager.TAG, "request " + configuration + " timeout " + timeoutSeconds + "s");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSlots.clear();
                for (TemporalSlotConfiguration slot : configuration.getSlotConfigurations()) {
                    mSlots.add(new Slot(slot.customId, mConstants.ADUNIT_PREROLL().equals(slot.adUnit)
                            ? mConstants.TIME_POSITION_CLASS_PREROLL() : mConstants.TIME_POSITION_CLASS_MIDROLL()));
                }
                HashMap<String, Object> data = new HashMap<>();
                data.put(mConstants.INFO_KEY_SUCCESS(), "true");
                dispatch(mConstants.EVENT_REQUEST_COMPLETE(), data);
            }
        });
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (ISlot slot : mSlots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        ArrayList<ISlot> slots = new ArrayList<>();
        for (ISlot slot : mSlots) {
            if (slot.getTimePositionClass() == timePositionClass) {
                slots.add(slot);
            }
        }
        return slots;
    }

    @Override
    public void setActivityState(String activityState) {
    }

    @Override
    public void setVideoState(String videoState) {
    }

    /**
     * Posts a slot event carrying the slot's custom id.
     */
    private void postSlotEvent(final String eventType, String customId) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put(mConstants.INFO_KEY_CUSTOM_ID(), customId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(eventType, data);
            }
        });
    }

    /**
     * Runs over a copy, so listeners may add or remove listeners while an event is handed out.
     */
    private void dispatch(final String eventType, final HashMap<String, Object> data) {
        if (!mListeners.containsKey(eventType)) {
            return;
        }
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return eventType;
            }

            @Override
            public HashMap<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : new ArrayList<>(mListeners.get(eventType))) {
            listener.run(event);
        }
    }

    private class Slot implements ISlot {

        private final String mCustomId;
        private final int mTimePositionClass;

        Slot(String customId, int timePositionClass) {
            mCustomId = customId;
            mTimePositionClass = timePositionClass;
        }

        @Override
        public String getCustomId() {
            return mCustomId;
        }

        /**
         * Every slot of this stand-in is temporal: 0.
         */
        @Override
        public int getType() {
            return 0;
        }

        @Override
        public int getTimePositionClass() {
            return mTimePositionClass;
        }

        @Override
        public double getTotalDuration() {
            return 0;
        }

        @Override
        public double getPlayheadTime() {
            return 0;
        }

        /**
         * Always empty, while the SDK lists the ads the server placed in the slot.
         */
        @Override
        public List<AdInstance> getAdInstances() {
            return new ArrayList<>();
        }

        @Override
        public void preload() {
            postSlotEvent(mConstants.EVENT_SLOT_PRELOADED(), mCustomId);
        }

        /**
         * With no ad to show, the slot starts and ends at once.
         */
        @Override
        public void play() {
            Log.d(AdManager.TAG, "play slot " + mCustomId + " (no ad)");
            postSlotEvent(mConstants.EVENT_SLOT_STARTED(), mCustomId);
            postSlotEvent(mConstants.EVENT_SLOT_ENDED(), mCustomId);
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
        }
    }
}
