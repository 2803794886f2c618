// Stand-in for Fabric (the online service that starts kits such as Crashlytics): only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {}

    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName() + " not started (stand-in)");
    }
}
