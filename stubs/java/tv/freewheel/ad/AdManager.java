package tv.freewheel.ad;

import android.content.Context;
import android.util.Log;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * Stand-in for FreeWheel's AdManager (the ad SDK is not available): hands out contexts whose
 * requests hold no ad.
 */
public class AdManager implements IAdManager {

    static final String TAG = "FreeWheel";
    private static AdManager sInstance;

    private int mNetworkId;

    public static synchronized IAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    @Override
    public void setNetwork(int networkId) {
        mNetworkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        Log.d(TAG, "new context on network " + mNetworkId);
        return new AdContext();
    }
}
