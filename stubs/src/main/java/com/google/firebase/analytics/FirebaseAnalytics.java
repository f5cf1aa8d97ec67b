// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served in a version
// that has setCurrentScreen): one instance per process that keeps what it is given, so a test can read it,
// and logs each call to logcat. Nothing is sent anywhere. Events and screens logged while collection is off
// are dropped, as the real SDK does.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /** One logged event: its name and the Bundle it was logged with. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();
    private boolean collectionEnabled = true;
    private long sessionTimeoutDuration = 1800000L;
    private String currentScreenName;
    private String currentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutDuration = milliseconds;
        Log.d(TAG, "setSessionTimeoutDuration " + milliseconds);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (!collectionEnabled) {
            Log.d(TAG, "setCurrentScreen dropped (collection off): " + screenName);
            return;
        }
        screens.add(screenName);
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride
                : activity != null ? activity.getClass().getSimpleName() : null;
        Log.d(TAG, "setCurrentScreen " + screenName + " (" + currentScreenClass + ")");
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "logEvent dropped (collection off): " + name + " " + params);
            return;
        }
        events.add(new Event(name, params));
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    // What a test can read.

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** The screen names set so far, oldest first. */
    public synchronized List<String> getTrackedScreens() {
        return new ArrayList<>(screens);
    }

    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized String getCurrentScreenName() {
        return currentScreenName;
    }

    public synchronized String getCurrentScreenClass() {
        return currentScreenClass;
    }
}
