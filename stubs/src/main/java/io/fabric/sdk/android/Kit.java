// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): the base of what Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    public Context getContext() {
        return context;
    }

    public abstract String getIdentifier();

    /** Called once by Fabric.with. */
    void start(Context context) {
        this.context = context;
        onStarted();
    }

    protected abstract void onStarted();
}
