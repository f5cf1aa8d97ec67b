// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): with(...) starts the given kits once
// per process, keeps them so a test can see that crash reporting was started, and logs to logcat. Nothing is
// sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits = new ArrayList<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // As in the real SDK, only the first call starts anything; later calls return the same instance.
        if (singleton == null) {
            singleton = new Fabric(context);
            for (Kit kit : kits) {
                singleton.kits.add(kit);
                kit.start(context);
                Log.d(TAG, "started kit " + kit.getIdentifier());
            }
        }
        return singleton;
    }

    // What a test can read.

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public Context getContext() {
        return context;
    }
}
