package com.tortenor.headphones.sharedutilities.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent.AnalyticsComponent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent.AnalyticsEventType;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue.AnalyticsValueTitle;
import com.tortenor.stubs.headset.Headset;
import java.time.Duration;
import java.util.Collections;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J28: what the app gives FirebaseManager (set up by the Application) reaches the analytics stand-ins. */
@RunWith(AppTestRunner.class)
public class FirebaseManagerTest {
    private final FirebaseManager manager = FirebaseManager.getInstance();
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    /**
     * `trackScreen` needs an activity, so a bare one is built and set up.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void screensEventsWithEachValueTypeAndTopicsArrive() {
        manager.setAnalyticsEnabled(true);
        // Recorded as the screen name "dashboard", as asserted below.
        manager.trackScreen(activity, FirebaseManager.AnalyticsScreen.DASHBOARD);
        // One value of each accepted type: `String`, `Integer`, `Boolean`, `Double`, `Float` and
        // `Date`. Each becomes a bundle entry keyed by its title in lower case, next to a
        // "component" entry.
        manager.logEvent(new AnalyticsEvent(AnalyticsComponent.FIRMWARE, AnalyticsEventType.FIRMWARE_UPDATE_FINISHED,
                new AnalyticsValue<>(AnalyticsValueTitle.VERSION, "1.2.3"),
                new AnalyticsValue<>(AnalyticsValueTitle.TIME, 42),
                new AnalyticsValue<>(AnalyticsValueTitle.VALID, true),
                new AnalyticsValue<>(AnalyticsValueTitle.VALUE, 0.5d),
                new AnalyticsValue<>(AnalyticsValueTitle.RSSI, 1.5f),
                new AnalyticsValue<>(AnalyticsValueTitle.TIMESTAMP, new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime())));
        manager.subscribeToTopic("Headphones_1.2.3");
        // A name with spaces is not subscribed; only the first topic appears in the set below.
        manager.subscribeToTopic("not a topic");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("dashboard"), analytics.getTrackedScreens());
        FirebaseAnalytics.Event event = analytics.getLoggedEvents().get(0);
        // The event name is the event type in lower case.
        assertEquals("firmware_update_finished", event.name);
        Bundle values = event.params;
        assertEquals("firmware", values.getString("component"));
        assertEquals("1.2.3", values.getString("version"));
        assertEquals(42, values.getInt("time"));
        assertTrue(values.getBoolean("valid"));
        assertEquals(0.5d, values.getDouble("value"), 0);
        assertEquals(1.5f, values.getFloat("rssi"), 0);
        assertEquals("2020-01-02 03:04:05", values.getString("timestamp"));
        assertEquals(Collections.singleton("Headphones_1.2.3"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void aValueOfAnyOtherTypeDropsTheEventAndNothingArrivesOnceCollectionIsOff() {
        manager.setAnalyticsEnabled(true);
        // `-60` is an `Integer` and is accepted, but `5L` is a `Long`. That drops the whole event,
        // valid value included.
        manager.logEvent(new AnalyticsEvent(AnalyticsComponent.DISCOVERY, AnalyticsEventType.PAIRED,
                new AnalyticsValue<>(AnalyticsValueTitle.RSSI, -60),
                new AnalyticsValue<>(AnalyticsValueTitle.TIME, 5L)));
        // Checked without idling, so the drop happens within `logEvent` itself.
        assertTrue(analytics.getLoggedEvents().isEmpty());

        manager.setAnalyticsEnabled(false);
        manager.trackScreen(activity, FirebaseManager.AnalyticsScreen.DASHBOARD);
        manager.logEvent(new AnalyticsEvent(AnalyticsComponent.DISCOVERY, AnalyticsEventType.PAIRED,
                new AnalyticsValue<>(AnalyticsValueTitle.RSSI, -60)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.getTrackedScreens().isEmpty());
        assertTrue(analytics.getLoggedEvents().isEmpty());
        // The read defaults to true, so false here means that disabling wrote the preference
        // explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", true));
    }

    @Test
    public void aNewMtuOnTheHeadsetsLinkIsReportedAsNoFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth on, a location mode set, the coarse location permission and the first-launch
        // flag let the app go from launch to discovery to the dashboard.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true).commit();
        manager.setAnalyticsEnabled(true);
        // A stub headset, installed and bonded before the app starts looking for it.
        Headset headset = Headset.install().bond();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Each later activity is built from the intent the previous one started, following the
        // app's own navigation.
        Robolectric.buildActivity(DiscoveryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The headset advertises only after discovery is running, and the looper is idled so
        // discovery sees it.
        headset.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Advances the main looper clock 3 seconds so the connection can complete before it is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(headset.isConnected());

        // An MTU change of 247 on the established link must not be logged under the service
        // discovery failure event name.
        headset.exchangeMtu(247);
        shadowOf(Looper.getMainLooper()).idle();
        for (FirebaseAnalytics.Event event : analytics.getLoggedEvents()) {
            assertNotEquals("service_discovery_failure_starting", event.name);
        }
    }
}
