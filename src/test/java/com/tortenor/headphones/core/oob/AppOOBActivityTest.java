/*
 * Tests the first-launch flow hosted by AppOOBActivity: the intro pager, analytics consent, the
 * location permission and the get-started screen. Before each test the activity is reached as on a
 * first run, by letting LaunchActivity route and then building the activity from the intent it
 * started. Screens are read from the fragment in app_oob_container after idling the main looper,
 * so pending fragment transactions have committed. Each screen's controls are then reached through
 * its data binding. Permission prompts are answered by hand through answer, and consent effects
 * are read back from the preferences, FirebaseAnalytics and Fabric.
 */
package com.tortenor.headphones.core.oob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.AnalyticsFragmentBinding;
import com.tortenor.headphones.binding.ImageTitleBindingBase;
import com.tortenor.headphones.binding.TextSwitcherButtonBinding;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import io.fabric.sdk.android.Fabric;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The first-launch screens (J2-J5), each reached from LaunchActivity on a first run. */
@RunWith(AppTestRunner.class)
public class AppOOBActivityTest {
    /**
     * Read with opposite defaults in the tests, false after agreeing and true after declining, so
     * a value that was never written fails either check.
     */
    private static final String ALLOW = "com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
    private AppOOBActivity activity;

    @Before
    public void firstRun() {
        // No first-launch flag is set, so LaunchActivity starts the intro.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent intro = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(AppOOBActivity.class, intro).setup().get();
    }

    @Test
    public void introPagesSwipeWithDotsAndTheButtonMovesOnAndBackReturns() {
        assertTrue(screen() instanceof WelcomeFragment);
        ViewPager pager = activity.findViewById(R.id.app_oob_view_pager);
        TabLayout dots = activity.findViewById(R.id.app_oob_tab_layout);
        Button button = activity.findViewById(R.id.app_oob_skip_button);
        // Four dots, one for each intro page.
        assertEquals(4, dots.getTabCount());
        assertEquals(text(R.string.CTA_001), button.getText().toString());

        pager.setCurrentItem(1);
        assertEquals(1, dots.getSelectedTabPosition());
        assertEquals(text(R.string.OOB_002_01), ((TextView) pager.getChildAt(1).findViewById(R.id.app_oob_pager_title)).getText().toString());
        // Tapping a dot turns the pager too. On the last page (index 3) the button reads CTA_015
        // in colour c8; on the other pages it reads CTA_001 in c7.
        dots.getTabAt(3).view.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(text(R.string.CTA_015), button.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.c8), button.getCurrentTextColor());
        pager.setCurrentItem(2);
        assertEquals(text(R.string.CTA_001), button.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.c7), button.getCurrentTextColor());

        // From any intro page the button skips ahead to the analytics screen, and Back returns to
        // the welcome page.
        button.performClick();
        assertTrue(screen() instanceof AnalyticsFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof WelcomeFragment);
    }

    @Test
    public void agreeStoresConsentStartsCrashReportingAndThePolicyLinkOpensACustomTab() {
        AnalyticsFragmentBinding consent = skipIntro();
        // The footer link opens the policy page as a custom tab, recognised by the session extra
        // that custom tab intents carry.
        consent.footerText.performClick();
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://policy.vendor.example/en_US", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // Agreeing saves the choice, enables collection, starts Crashlytics and tracks the
        // permissions screen as the only screen.
        consent.positiveButton.performClick();
        assertTrue(prefs.getBoolean(ALLOW, false));
        assertTrue(analytics.isAnalyticsCollectionEnabled());
        assertTrue(Fabric.getKit(Crashlytics.class).isStarted());
        assertTrue(screen() instanceof PermissionsFragment);
        assertEquals(Collections.singletonList("permissions"), analytics.getTrackedScreens());
    }

    @Test
    public void declineStoresRefusalAndNothingReachesAnalyticsAfterwards() {
        // Declining leaves Fabric uninitialised; even after the permission step, no screen is
        // tracked and no event is logged.
        skipIntro().negativeButton.performClick();
        assertFalse(prefs.getBoolean(ALLOW, true));
        assertFalse(analytics.isAnalyticsCollectionEnabled());
        assertFalse(Fabric.isInitialized());
        assertTrue(screen() instanceof PermissionsFragment);

        answer(request(), PackageManager.PERMISSION_GRANTED);
        assertTrue(screen() instanceof GetStartedFragment);
        assertTrue(analytics.getTrackedScreens().isEmpty());
        assertTrue(analytics.getLoggedEvents().isEmpty());
    }

    @Test
    public void locationGrantedMovesOnAndIsLogged() {
        skipIntro().positiveButton.performClick();
        // Exactly one permission is requested: coarse location.
        PermissionsRequest request = request();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        answer(request, PackageManager.PERMISSION_GRANTED);
        assertTrue(screen() instanceof GetStartedFragment);
        // The first logged event records the answer, with component "oob" and granted true.
        FirebaseAnalytics.Event event = analytics.getLoggedEvents().get(0);
        assertEquals("location_permission", event.name);
        assertEquals("oob", event.params.getString("component"));
        assertTrue(event.params.getBoolean("granted"));
    }

    @Test
    public void afterARefusalTheTextChangesAndTheNextTapMovesOnWithoutAsking() {
        skipIntro().positiveButton.performClick();
        PermissionsRequest request = request();
        // After a denial the switcher shows OOB_008_03 and the event records granted false.
        answer(request, PackageManager.PERMISSION_DENIED);
        TextSwitcherButtonBinding permissions = binding();
        assertEquals(text(R.string.OOB_008_03), ((TextView) permissions.switcher.getCurrentView()).getText().toString());
        assertFalse(analytics.getLoggedEvents().get(0).params.getBoolean("granted"));

        // The next tap moves on without a new request, so the last request is still the same
        // object.
        permissions.button.performClick();
        assertTrue(screen() instanceof GetStartedFragment);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void getStartedMarksFirstLaunchDoneAndOpensDiscovery() {
        skipIntro().positiveButton.performClick();
        // A grant leads to the ready screen, tracked as "ready_to_go".
        answer(request(), PackageManager.PERMISSION_GRANTED);
        ImageTitleBindingBase ready = binding();
        assertTrue(analytics.getTrackedScreens().contains("ready_to_go"));

        // The action button sets the first-launch flag, starts discovery and finishes the intro.
        ready.actionButton.performClick();
        assertTrue(prefs.getBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", false));
        assertEquals(DiscoveryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private AnalyticsFragmentBinding skipIntro() {
        // Skipping from the first intro page leads to the analytics consent screen.
        activity.findViewById(R.id.app_oob_skip_button).performClick();
        return binding();
    }

    /** Taps the permissions screen's button and returns the request it made. */
    private PermissionsRequest request() {
        TextSwitcherButtonBinding permissions = binding();
        // No request is made before this tap, so the request returned comes from it.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        permissions.button.performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The system's answer, delivered to the activity as the platform does. */
    private void answer(PermissionsRequest request, int result) {
        // Only a grant changes the app's permission state; a denial only reports the result.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // One result for each requested permission; these tests request just one.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    private Fragment screen() {
        // Idling first commits the fragment transactions started by the previous tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_oob_container);
    }

    private <T extends androidx.databinding.ViewDataBinding> T binding() {
        // The result type follows the caller's target type without a check, so a wrong type fails
        // with ClassCastException at the assignment.
        return DataBindingUtil.getBinding(screen().getView());
    }

    private String text(int id) {
        return app.getString(id);
    }
}
