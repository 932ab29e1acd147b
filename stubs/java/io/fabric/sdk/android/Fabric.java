// Stand-in for Fabric (the kit loader of Crashlytics), which is not served: with() only keeps
// the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static Fabric sSingleton;

    private final Object[] mKits;

    private Fabric(Object[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(kits);
            Log.d("Fabric", "with " + Arrays.toString(kits));
        }
        return sSingleton;
    }
}
