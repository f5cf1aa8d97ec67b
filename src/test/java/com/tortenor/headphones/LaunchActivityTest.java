/*
 * Checks how LaunchActivity routes a start. On a first run it opens the intro (AppOOBActivity) and
 * finishes. Once the first-launch preference is set, it opens DiscoveryActivity. When it is not
 * the task root, it only finishes, so the task already running comes back. Each test learns where
 * the app went from the next started activity that the application's shadow recorded.
 */
package com.tortenor.headphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.core.oob.AppOOBActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunOpensIntroThenLaterRunsOpenDiscovery() {
        assertTrue(app instanceof HeadphonesApplication);

        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(AppOOBActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Sets the flag the routing reads, with commit() so it is written before the second launch
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(DiscoveryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationTapOnRunningTaskReturnsToIt() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
        LaunchActivity launch = controller.get();
        // Marked as not the task root before create(), so the check made while the activity is
        // created sees it.
        shadowOf(launch).setIsTaskRoot(false);
        controller.create();
        assertTrue(launch.isFinishing());
        // Nothing was started: finishing alone returns the user to the existing task.
        assertNull(nextStarted());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
