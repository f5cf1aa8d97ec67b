/*
 * Opens the settings screen from `DiscoveryActivity`'s toolbar menu and toggles the analytics
 * switch. Each click is checked against the stored preference, the `FirebaseAnalytics` collection
 * flag and `Fabric` initialization. It then checks that "learn more" opens the privacy policy in a
 * browser.
 */
package com.tortenor.headphones.sharedutilities.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.stubs.metadata.MetadataServerApplication;
import io.fabric.sdk.android.Fabric;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = MetadataServerApplication.class)
public class SettingsTest {
    /**
     * The preference, the analytics instance and the started intents are all read from this one
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsMenuSwitchesAnalyticsAndOpensThePrivacyPolicy() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.activity_toolbar)).getMenu().performIdentifierAction(R.id.menu_settings, 0));
        idle();
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.application_toolbar_title)).getText().toString());

        SwitchCompat analytics = activity.findViewById(R.id.analyticsOptionToggle);
        // Analytics starts off in a fresh app.
        assertFalse(analytics.isChecked());
        // One click stores the preference, enables collection and initializes `Fabric`. Both
        // checks run without idling.
        analytics.performClick();
        assertTrue(allowAnalytics());
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertTrue(Fabric.isInitialized());
        // A second click turns the preference and collection off again. `Fabric` is not rechecked.
        analytics.performClick();
        assertFalse(allowAnalytics());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());

        activity.findViewById(R.id.analytics_learn_more_settings).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The policy address ends with the `en_US` locale.
        assertEquals("http://policy.vendor.example/en_US", browser.getDataString());
    }

    private boolean allowAnalytics() {
        // Defaults to false, so true can only come from a value the switch wrote.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", false);
    }

    private static void idle() {
        // Advances the main looper clock 500 ms, enough for the menu and the fragment change to
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
