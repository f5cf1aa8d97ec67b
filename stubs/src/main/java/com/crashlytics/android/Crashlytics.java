// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit of the Fabric SDK, not served): records
// that crash reporting was started (by Fabric.with, which keeps the kit) and logs it to logcat. No crash is
// reported anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private volatile boolean started;

    public Crashlytics() {
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    protected void onStarted() {
        started = true;
        Log.d(TAG, "crash reporting started");
    }

    // What a test can read.

    public boolean isStarted() {
        return started;
    }
}
