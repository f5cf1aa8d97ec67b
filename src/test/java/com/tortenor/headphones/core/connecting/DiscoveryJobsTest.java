/*
 * Drives the discovery screen through the app's own start path, LaunchActivity then
 * DiscoveryActivity, with a stub Headset advertising over the shadowed Bluetooth adapter.
 * phoneReady fixes Bluetooth, location and permission before each launch. idleFor advances the
 * paused main looper's clock so delayed tasks run, while seenTwice sleeps for real because the
 * sighting interval is measured on the wall clock. Results are read from the visible texts
 * gathered by shown, the latest dialog, the last permission request and the next started activity.
 * StoredHeadsetApplication fills the paired-address set before the app starts.
 */
package com.tortenor.headphones.core.connecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.devicemanagement.dashboard.DashboardFragment;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.stubs.headset.Headset;
import com.tortenor.stubs.metadata.MetadataServerApplication;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J6-J10: discovery, requirements, pairing, known headset, firmware-failed alert. */
@RunWith(AppTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * Preferences key of the paired-address set, written by StoredHeadsetApplication before the
     * app's own start-up reads it.
     */
    private static final String PAIRED = "com.tortenor.headphones.PAIRED_DEVICES_PREFERENCE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests switch Bluetooth on and off by calling setEnabled on this adapter's shadow.
     */
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    @Test
    public void j6SearchingScreenScansAndSaysWhenHeadphonesAreFound() throws Exception {
        phoneReady(true, true, true);
        Headset headset = Headset.install();
        DiscoveryActivity discovery = launch();
        // The searching text is shown, and a registered LE scan callback shows that a scan is
        // running.
        assertTrue(shown(discovery).contains(app.getString(R.string.HPN_001_06)));
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Seen close twice, the headset is being connected; switched off, it never answers.
        seenTwice(headset);
        headset.switchOff();
        // 500 ms of looper time lets the delayed steps after the unanswered connection run before
        // the screen is read.
        idleFor(500);
        assertTrue(shown(discovery).contains(app.getString(R.string.HPN_001_08)));
    }

    @Test
    public void j7RequirementsScreenUntilBluetoothLocationAndPermissionAreThere() {
        // Bluetooth off and permission missing, location on: the requirements text shows, and
        // after 500 ms the rationale dialog appears.
        phoneReady(false, true, false);
        DiscoveryActivity discovery = launch();
        String requirements = app.getString(R.string.discovery_requirements_description);
        assertTrue(shown(discovery).contains(requirements));
        idleFor(500);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.OOB_008_01), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());

        // Refused once in the intro, the permission is asked for again; the user grants it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // OK on the rationale makes the activity request the permission with request code 101.
        rationale.findViewById(android.R.id.button1).performClick();
        idleFor(0);
        assertEquals(101, shadowOf(discovery).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow does not deliver a result by itself, so the test grants the permission and
        // calls the callback as the platform would.
        discovery.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idleFor(0);
        // Still the requirements text, because Bluetooth is off.
        assertTrue(shown(discovery).contains(requirements));
        shadowOf(adapter).setEnabled(true);
        // Enabling the shadow and broadcasting STATE_ON mimics the user switching Bluetooth on,
        // which moves the screen to searching.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(0);
        assertTrue(shown(discovery).contains(app.getString(R.string.HPN_001_06)));

        // Mode 0 turns location off and the requirements return; writing 3 turns it on again, and
        // searching resumes after the looper idles.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);
        idleFor(0);
        assertTrue(shown(discovery).contains(requirements));
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        idleFor(0);
        assertTrue(shown(discovery).contains(app.getString(R.string.HPN_001_06)));
    }

    @Test
    public void j8NewHeadsetSeenCloseTwiceIsConfirmedByItsButtonAndRemembered() throws Exception {
        phoneReady(true, true, true);
        Headset headset = Headset.install();
        DiscoveryActivity discovery = launch();
        seenTwice(headset);
        // After the two sightings the screen asks the user to confirm on the headset.
        idleFor(500);
        assertTrue(shown(discovery).contains(app.getString(R.string.confirm_connection_message)));

        // The button press confirms the pairing: the address joins the paired set and the
        // dashboard opens.
        headset.pressButton();
        idleFor(0);
        assertTrue(SharedPreferencesHelper.getInstance().getPairedDevices().contains(Headset.ADDRESS));
        assertTrue(openedDashboard());
    }

    @Test
    @Config(application = StoredHeadsetApplication.class)
    public void j9StoredHeadsetOpensTheDashboardWithoutPairing() {
        phoneReady(true, true, true);
        Headset headset = Headset.install();
        launch();
        // With the address already stored, one advertisement is enough; no second sighting is
        // needed.
        headset.advertise();
        idleFor(0);
        // No pairing link was opened: the dashboard connects when it first reads the headset.
        assertFalse(headset.isConnected());
        assertTrue(openedDashboard());
    }

    @Test
    public void j10FirmwareFailureExtrasShowTheirAlert() {
        phoneReady(true, true, true);
        // Each case pairs an intent extra with the message expected for it; both alerts share the
        // ALR_012_01 title.
        String[][] cases = {{"FIRMWARE_TRANSFER_FAILED", app.getString(R.string.ALR_006_02)},
                {"FIRMWARE_APPLY_FAILED", app.getString(R.string.ALR_007_01)}};
        for (String[] failure : cases) {
            // A fresh DiscoveryActivity for each case, started directly with the extra set to
            // true.
            Robolectric.buildActivity(DiscoveryActivity.class,
                    new Intent(app, DiscoveryActivity.class).putExtra(failure[0], true)).setup();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            // Message and title are joined with "|" so that one assertion checks both.
            assertEquals(failure[1] + "|" + app.getString(R.string.ALR_012_01),
                    ((TextView) alert.findViewById(android.R.id.message)).getText() + "|"
                            + ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        }
    }

    /** The phone's state before the app starts: Bluetooth, location, location permission. */
    private void phoneReady(boolean bluetooth, boolean location, boolean permission) {
        shadowOf(adapter).setEnabled(bluetooth);
        // 0 turns location off; 3 is the value these tests use for on.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", location ? 3 : 0);
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Marks the first launch as done, so LaunchActivity goes to discovery and not to the
        // intro.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true).commit();
    }

    /** A later launch of the app: LaunchActivity routes to DiscoveryActivity. */
    private DiscoveryActivity launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // DiscoveryActivity is built from the intent LaunchActivity started, so it gets any extras
        // the routing added.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DiscoveryActivity.class, next).setup().get();
    }

    /** Two sightings more than the code's 3000 ms apart (wall clock). */
    private static void seenTwice(Headset headset) throws InterruptedException {
        headset.advertise();
        // 100 ms over the 3000 ms keeps the second sighting past the interval; idleFor would move
        // only the looper clock, not the wall clock.
        Thread.sleep(3100);
        headset.advertise();
    }

    private boolean openedDashboard() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails here if anything other than the dashboard was started.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // The dashboard counts as opened only if it stays open and holds DashboardFragment in its
        // container.
        return !dashboard.isFinishing() && dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof DashboardFragment;
    }

    private static void idleFor(long ms) {
        // Runs the tasks that fall due within ms of looper time; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts on the screen, one a line. */
    private static String shown(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown also checks ancestors, so hidden subtrees are skipped and only what the user
        // sees is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons are TextViews, so their labels are collected too.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The app as started on a phone that kept the headset's address from an earlier pairing. */
    public static class StoredHeadsetApplication extends MetadataServerApplication {
        @Override
        public void onCreate() {
            // Committed before super.onCreate() so that the app's start-up finds the stored
            // address.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putStringSet(PAIRED, Collections.singleton(Headset.ADDRESS)).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = StoredHeadsetApplication.class)
    public void j9AHeadsetAdvertisingBuildBytesAbove127GetsItsBuildNumberUnsigned() {
        phoneReady(true, true, true);
        Headset headset = Headset.install();
        // 200 is above 127, so read as a signed byte it would be -56; the expected id 1200 holds
        // only if it is read unsigned.
        headset.setBuildNumber(1, 200);
        launch();
        headset.advertise();
        idleFor(0);
        assertTrue(openedDashboard());
        // Only one headset advertises, so the first registered device is that headset.
        Device device = DiscoveryHelper.getInstance().deviceRegistry.getDevices()[0];
        assertEquals(1200, device.getFeature(Identified.class).getId());
    }

    @Test
    public void j7RationaleOkAsksTheSystemFirstAndOpensSettingsOnlyOnceRefusedForGood() {
        phoneReady(true, true, false);
        DiscoveryActivity discovery = launch();
        idleFor(500);
        // Never asked before: the platform's rationale flag is false, and the system prompt opens.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleFor(0);
        assertEquals(101, shadowOf(discovery).getLastRequestedPermission().requestCode);
        // The shadow records the system prompt as a started activity with the permission-request
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());

        // Refused with "don't ask again": at the next start OK opens the app's system settings.
        discovery.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A new launch after the refusal: the rationale flag is still false, which the activity
        // takes as refused for good.
        launch();
        idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleFor(0);
        // OK now opens the app's details page in system settings instead of asking again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
