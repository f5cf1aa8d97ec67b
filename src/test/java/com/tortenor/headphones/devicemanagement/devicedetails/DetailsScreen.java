/*
 * Static steps shared by the details tests. open walks from launch through discovery and the
 * dashboard to a tap on the summary card. The other methods read or drive the window by its
 * visible texts. All lookups go through views, which collects only shown views in depth-first
 * order, so shown, tap and first agree on what is visible and in what order. Time passes only
 * through idle on the main looper.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.stubs.headset.Headset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The way to the details screen for J15-J18: a returning user whose phone kept the headset stand-in's address
 * from an earlier pairing (the test class runs with DiscoveryJobsTest.StoredHeadsetApplication), its dashboard,
 * a tap on the summary card.
 */
public final class DetailsScreen {
    /**
     * Holds only static helpers, so it has no instances.
     */
    private DetailsScreen() {
    }

    /**
     * Does not bond the headset; the address kept by the application from the earlier pairing is
     * what leads to the dashboard. Each 1000 ms idle lets the connection and then the fragment
     * change finish. The controller is returned because the details screen lives in the same
     * activity.
     */
    public static ActivityController<DashboardActivity> open(Headset headset) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true)
                .commit();
        // Agreed to analytics in the intro.
        FirebaseManager.getInstance().setAnalyticsEnabled(true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(DiscoveryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Discovery must already be running when the headset advertises; idle(0) lets it record
        // the dashboard start.
        headset.advertise();
        idle(0);
        ActivityController<DashboardActivity> dashboard =
                Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1000);
        ((ViewGroup) dashboard.get().findViewById(R.id.device_list)).getChildAt(0).performClick();
        idle(1000);
        return dashboard;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The visible texts, one a line. */
    public static String shown(Activity activity) {
        // Unlike the dashboard test's version, empty texts also add a line, so a switch without a
        // label shows as an empty line.
        StringBuilder texts = new StringBuilder();
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText()).append('\n');
            }
        }
        return texts.toString();
    }

    /** Taps the visible text (or its row, option or button) and lets the app answer. */
    public static void tap(Activity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // Compares the whole text exactly, and only the first shown match is tapped.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                // Climbs to the nearest ancestor that has a click listener, so tapping a label
                // also works when its row or button handles the click.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                // 500 ms lets the app answer the click before the test continues.
                idle(500);
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    public static <T extends View> T first(Activity activity, Class<T> type) {
        // The first shown view of the type, in depth-first order.
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The values of the last analytics event of that name, or null. */
    public static Bundle event(String name) {
        Bundle values = null;
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            // Keeps overwriting, so the last matching event wins; returns null when no event has
            // that name.
            values = event.name.equals(name) ? event.params : values;
        }
        return values;
    }

    public static boolean tracked(String screen) {
        // True if the screen was tracked at any point, not only most recently.
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackedScreens().contains(screen);
    }

    /** The toolbar title (BaseActivity shows it in its own text view). */
    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.application_toolbar_title)).getText().toString();
    }

    private static List<View> views(View view, List<View> all) {
        // A view that is not shown is skipped together with its children. The same list is filled
        // and returned.
        if (view.isShown()) {
            all.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), all);
                }
            }
        }
        return all;
    }
}
