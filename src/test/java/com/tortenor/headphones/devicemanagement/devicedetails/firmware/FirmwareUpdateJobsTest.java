/*
 * Robolectric tests that drive a headset's firmware update from its details screen, through the
 * offer, the battery checks, the transfer, the install and the result. Each test calls offered
 * first: it sets the headset's build, sends a battery broadcast, runs the background fetch job,
 * waits for the unpacked package and opens the details screen. update then attaches a Phases
 * listener to the device, taps Update and starts the driver service from the intent that the tap
 * recorded. The tests advance the main looper with idle and compare the headset's firmware command
 * log and the shared phases list against expected strings. await polls in real time for work that
 * the scheduled looper does not run, such as downloads and the install's timers.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import static com.tortenor.headphones.devicemanagement.devicedetails.DetailsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.test.platform.app.InstrumentationRegistry;
import com.common.core.error.AccountResponse;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.firmware.GranularFirmwareDriverService;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.core.connecting.DiscoveryJobsTest.StoredHeadsetApplication;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.sharedutilities.metadata.BackgroundFetchJobService;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.stubs.headset.Headset;
import com.tortenor.stubs.metadata.MetadataServerApplication;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19 on the details screen of the headset stand-in (build 1002) while the metadata server stand-in names
 * firmware 1.4.0 (1004): the update offered, gated by the batteries, sent, installed and confirmed, or failed.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", application = StoredHeadsetApplication.class)
public class FirmwareUpdateJobsTest {
    /**
     * Expected command log for a full four-target transfer: one update-mode command, then a start
     * and image pair for each target in the order 2, 3, 4, 1, then a single apply.
     */
    private static final String SENT = "[update mode 2 18, start 2 18, image 2 18, start 3 8, image 3 8, "
            + "start 4 8, image 4 8, start 1 8, image 1 8, apply all]";
    /**
     * JUnit builds a new instance for every test method, so each test gets a fresh headset,
     * application handle and phases list.
     */
    private final Headset headset = Headset.install();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Filled by the Phases listener that update attaches, and compared through toString, so the
     * order of entries matters.
     */
    private final List<String> phases = new ArrayList<>();

    @Test
    public void j19NewerFirmwareIsOfferedSentInstalledAndConfirmed() throws Exception {
        // The phone battery is set to 80 of a scale of 100, which is above the level the battery
        // test requires.
        DashboardActivity details = offered(80);
        // The offer block's texts in screen order, each followed by a newline; contains checks
        // them as one consecutive run.
        String offer = "Firmware update\nCurrent firmware\nv1.0\nLatest firmware\n1.4.0\nRelease notes\n"
                + "A new firmware version is ready for your headphones.\n\nKeep your headphones close to your phone "
                + "until the update is done.\n\nBy updating you accept the software terms.\nUpdate\nWear sensor\n";
        assertTrue(shown(details).contains(offer));
        TextView description = (TextView) text(details, "A new firmware version");
        // The spans are read across the whole description, and the first URLSpan is taken as the
        // terms link; the index throws if there is no span.
        URLSpan[] terms = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals("http://legal.vendor.example/en?model=6", terms[0].getURL());
        tap(details, "Release notes");
        assertTrue(shown(details).contains("Release notes\n1.4.0\nFirmware 1.4.0\n Fixes and improvements\n"));
        // The first back press closes the release notes. The second leaves the details screen for
        // the device list, whose first row is then clicked to open details again.
        details.onBackPressed();
        idle(500);
        details.onBackPressed();
        idle(1000);
        // The summary badge counts the update and the unregistered headset.
        assertTrue(shown(details).contains("Tortenor PX\n2\nTortenor-PX •\n80%\n"));
        ((ViewGroup) details.findViewById(R.id.device_list)).getChildAt(0).performClick();
        idle(1000);

        // Phases are recorded only from this point, so the offer steps above add nothing to the
        // list.
        update(details);
        assertTrue(shown(details).contains("Firmware update\nSending the update to your headphones…\n…\nUpdate in progress\n"));
        assertEquals("Firmware updates", notifications.getNotificationChannel("firmware_update_progress").getName());
        // Both must be false: during the transfer the up arrow is hidden and the rename item is
        // disabled.
        assertFalse(upShown(details) || details.findViewById(R.id.dashboard_detail_menu_rename).isEnabled());

        // The transfer: update mode, the headset reconnected after 3 s, the four images; then the apply command.
        idle(5000);
        assertEquals(SENT, headset.getFirmwareCommands().toString());
        assertTrue(shown(details).contains("Firmware update\nInstalling the update…\n…\nUpdate in progress\n"));
        assertEquals("1.2.0", event("firmware_update_started").getString("version"));
        // Notification 132 carries the progress and 131 the outcome; later asserts expect 132 to
        // be gone when the run ends.
        assertEquals("Firmware update|Installing the update…", notificationText(132));
        // A tap on the progress notification returns to the running task.
        Intent tapped = shadowOf(notification(132).contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, tapped);
        // Once the launch screen is marked as not the task root, it finishes during create and
        // starts no activity, so the tap leaves the running update screens as they are.
        shadowOf(launch.get()).setIsTaskRoot(false);
        assertTrue(launch.create().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The installing headset keeps advertising; the app checks back after its 5 minutes (real time).
        await(() -> {
            headset.advertise();
            idle(100);
            return current(details) instanceof FirmwareUpdateCompletedFragment;
        }, 330000);
        idle(1000);
        // Progress arrives as 47, 68, 90 and 100. Phases.add folds a run of repeated state events
        // into one "state".
        assertEquals("[changed, value 47, value 68, value 90, value 100, detached, reset, state, cancelled]", phases.toString());
        assertEquals("Tortenor PX", title(details));
        assertTrue(shown(details).contains("Update complete\nYour headphones are up to date.\nDone\n"));
        assertTrue(tracked("firmware_update_success"));
        assertEquals("1004", event("firmware_update_finished").getString("version"));
        // The progress notification is removed once the update completes, leaving only the outcome
        // notification 131.
        assertNull(notification(132));
        assertEquals("Firmware update|Update complete", notificationText(131));

        tap(details, "Done");
        // After Done, the screen shows 1004 as the current firmware, and the offer rows are gone.
        assertTrue(shown(details).contains("Firmware update\nCurrent firmware\n1004\nWear sensor\n"));
        assertTrue(upShown(details) && details.findViewById(R.id.dashboard_detail_menu_rename).isEnabled());
    }

    @Test
    public void refusedTargetEndsTheTransferWithTheFailureRowsAndDialogAndIsRemembered() throws Exception {
        // The headset refuses target 3, so the log stops at that target's start command. Only the
        // progress for target 2 (47) comes before "failed".
        headset.failTarget(3);
        DashboardActivity details = offered(80);
        update(details);
        idle(5000);
        assertEquals("[update mode 2 18, start 2 18, image 2 18, start 3 8]", headset.getFirmwareCommands().toString());
        assertEquals("[changed, value 47, failed]", phases.toString());
        assertTrue(shown(details).contains("Firmware update\nLatest firmware\n1.4.0\nThe last update did not finish. Please try again.\nWear sensor\n"));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Update failed|The update could not be sent to your headphones. Please try again.", dialogText(failed));
        // button1 is the dialog's positive button. Pressing it closes the dialog and keeps the
        // details screen open.
        failed.findViewById(android.R.id.button1).performClick();
        idle(500);
        assertFalse(failed.isShowing() || details.isFinishing());
        assertTrue(upShown(details) && details.findViewById(R.id.dashboard_detail_menu_rename).isEnabled());
        Device device = DiscoveryHelper.getInstance().discoveryManager.getDevices()[0];
        // The failure is kept per device and per version "1004", which is what the retry text on
        // the screen reflects.
        assertTrue(SharedPreferencesHelper.getInstance().isFirmwareFailed(device, "1004"));
        assertEquals("Transferring", event("firmware_update_failed").getString("stage"));
        assertNull(notification(132));
        assertEquals("Firmware update|Update failed", notificationText(131));
    }

    @Test
    public void bluetoothTurnedOffMidTransferReturnsToDiscoveryWithTheFirmwareAlert() throws Exception {
        DashboardActivity details = offered(80);
        update(details);
        // In the 3 s the headset takes to come back in update mode, the phone's Bluetooth goes off.
        idle(1000);
        // Activities started earlier are cleared, so the checks below see only what the Bluetooth
        // broadcast causes.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle(1000);
        assertTrue(details.isFinishing());
        // Only "failed" is recorded, because the transfer had not sent any progress yet.
        assertEquals("[failed]", phases.toString());
        // One screen is started: discovery with the alert, and no plain one besides it.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(alert.hasExtra("FIRMWARE_TRANSFER_FAILED"));
        assertEquals(DiscoveryActivity.class.getName(), alert.getComponent().getClassName());
        // Building the discovery screen from the recorded intent lets its FIRMWARE_TRANSFER_FAILED
        // extra open the failure dialog.
        Robolectric.buildActivity(DiscoveryActivity.class, alert).setup();
        assertEquals("Update failed|The update could not be sent to your headphones. Please try again.",
                dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void batteriesBelowTheirRequiredLevelsHoldTheUpdate() throws Exception {
        // The required levels are stored as strings in the default preferences before offered
        // opens the screen, so the first render already applies them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("com.tortenor.headphones.PREFERENCE_KEY_REQUIRED_PHONE_BATTERY", "30")
                .putString("com.tortenor.headphones.PREFERENCE_KEY_REQUIRED_DEVICE_BATTERY", "20").commit();
        headset.setBattery(20);
        // 29 of 100 is 29 %, below the required 30, so the phone warning row shows.
        DashboardActivity details = offered(29);
        assertTrue(shown(details).contains("software terms.\nYour phone battery is too low to update.\nUpdate\nWear sensor\n"));
        tap(details, "Update");
        // While the update is held, tapping Update starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Battery low|Charge your phone before you update your headphones.", warning(details, "Your phone battery"));

        // 15 of 50 is 30 %: enough. The headset's level is the average of its last readings: (20 + 18) / 2 = 19.
        phoneBattery(15, 50);
        headset.setBattery(18);
        idle(500);
        assertTrue(shown(details).contains("software terms.\nYour headphone battery is too low to update.\nUpdate\nWear sensor\n"));
        assertEquals("Battery low|Charge your headphones before you update them.", warning(details, "Your headphone battery"));
        // A reading of 22 lifts the average to the required 20 ((18 + 22) / 2), so the warning row
        // goes and Update starts the driver service.
        headset.setBattery(22);
        idle(500);
        assertTrue(shown(details).contains("software terms.\nUpdate\nWear sensor\n"));
        tap(details, "Update");
        assertEquals(GranularFirmwareDriverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The headset runs build 1002; the app's periodic refresh (scheduled by an earlier session) has fetched the
     * metadata naming 1004 and unpacked its package; the phone's battery is at the given level; details open.
     */
    private DashboardActivity offered(int phoneBattery) throws InterruptedException {
        headset.setBuildNumber(1, 2);
        phoneBattery(phoneBattery, 100);
        // The fetch job runs directly with null job parameters, in place of a scheduler run.
        Robolectric.setupService(BackgroundFetchJobService.class).onStartJob(null);
        File unpacked = new File(app.getCacheDir(), "Firmware/Px/1.4.0");
        // list() returns null while the directory is missing. await waits up to 10 s of real time
        // for all four files, and the next assert catches a timeout.
        await(() -> unpacked.list() != null && unpacked.list().length == 4, 10000);
        // sorted sorts the array in place, so the comparison does not depend on the order the file
        // system lists them in.
        assertEquals("[Cypress_BLE.cyacd, Cypress_Capsense.cyacd, csr.dfu, eeprom.bin]", sorted(unpacked.list()));
        assertTrue(MetadataServerApplication.server().answers().contains("firmware 200"));
        return open(headset).get();
    }

    /** Taps Update, starts the service as the system does, and records the driver's events. */
    private void update(DashboardActivity details) {
        // The listener is added before the tap so the first event ("changed") is caught. The first
        // device in the discovery manager is taken as the shown headset.
        DiscoveryHelper.getInstance().discoveryManager.getDevices()[0].getFeature(Identified.class).getFeature()
                .addListener(new Phases());
        tap(details, "Update");
        // Robolectric only records started services, so the test builds the service from that
        // intent and delivers a start command with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GranularFirmwareDriverService.class, service).create().startCommand(0, 1);
    }

    private void phoneBattery(int level, int scale) {
        // The broadcast is sticky, so receivers registered later still read it; the percentage is
        // level over scale, for example 15 of 50 is 30 %. idle(0) runs pending looper work without
        // moving the clock.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        idle(0);
    }

    /** Taps the info icon of the warning row; the dialog's title and message. */
    private static String warning(Activity activity, String text) {
        ((View) text(activity, text).getParent()).findViewById(R.id.item_info_actionable_icon).performClick();
        idle(500);
        return dialogText(ShadowDialog.getLatestDialog());
    }

    private static View text(Activity activity, String start) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a prefix of the text is enough. get(0) throws if nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, start, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + "|"
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private static boolean upShown(DashboardActivity activity) {
        // The up arrow counts as shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static Object current(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private String notificationText(int id) {
        // The title and text are joined with "|" to match the expected strings. Calling this for a
        // missing notification throws.
        return notification(id).extras.getString(Notification.EXTRA_TITLE) + "|" + notification(id).extras.getString(Notification.EXTRA_TEXT);
    }

    private static String sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /** Real-time work (downloads, the apply phase's timers): checked every 100 ms, at most for the given time. */
    private static void await(BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once.
        // On timeout the loop just ends, and the caller's next assert reports the failure.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
    }

    /** The driver's events in order: progress values, the phase ends, the apply phase's states (once). */
    private final class Phases implements ValueFeature.ValueListener {
        private void add(String phase) {
            // Any entry other than "state" is always added. "state" is added only when the last
            // entry differs, so repeated apply-phase states count once.
            if (!phase.equals("state") || !phases.get(phases.size() - 1).equals(phase)) {
                phases.add(phase);
            }
        }

        public void onChanged() {
            add("changed");
        }

        public void onValueSet(int value) {
            add("value " + value);
        }

        public void onDetached(DeviceFeature feature) {
            add("detached");
        }

        public void onFailed(DeviceFeature feature, AccountResponse response) {
            add("failed");
        }

        public void onReset() {
            add("reset");
        }

        public void onStateSet(int state) {
            add("state");
        }

        public void onCancelled(DeviceFeature feature) {
            add("cancelled");
        }

        /**
         * None of the expected lists contains "error", so any error event makes the sequence
         * assertions fail.
         */
        public void onError(DeviceFeature feature, AccountResponse response) {
            add("error");
        }
    }

    @Test
    public void packageWithoutTheCypressImageSendsTheOtherThree() throws Exception {
        DashboardActivity details = offered(80);
        // The BLE image is deleted after unpacking and before the tap; delete returns false, and
        // the assert fails, if the file is missing.
        assertTrue(new File(app.getCacheDir(), "Firmware/Px/1.4.0/Cypress_BLE.cyacd").delete());
        update(details);
        idle(5000);
        // Without that image, update mode names target 3 and the transfer starts there; targets 4
        // and 1 follow.
        assertEquals("[update mode 3 8, start 3 8, image 3 8, start 4 8, image 4 8, start 1 8, image 1 8, apply all]",
                headset.getFirmwareCommands().toString());
        // The phone's Bluetooth goes off while the headset installs, which ends the run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle(1000);
    }

    @Test
    public void refusedLastChunkEndsTheTransferAsFailed() throws Exception {
        // The headset refuses the last chunk for target 2, so the log holds only update mode and
        // that target's start. No progress value is recorded before "failed".
        headset.failLastChunk(2);
        update(offered(80));
        idle(5000);
        assertEquals("[update mode 2 18, start 2 18]", headset.getFirmwareCommands().toString());
        assertEquals("[changed, failed]", phases.toString());
    }

    @Test
    public void anotherPairedHeadsetLostDuringTheUpdateLeavesTheShownOneHeld() throws Exception {
        // A second bonded headset at another address, which the update's scan will also see.
        Headset other = Headset.install("00:11:22:AA:BB:DD").bond();
        DashboardActivity details = offered(80);
        DeviceManager devices = DiscoveryHelper.getInstance().discoveryManager;
        // Robolectric leaves the finished discovery screen started; on a phone it has stopped.
        Field listeners = DeviceManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object screen : new ArrayList<>((List<?>) listeners.get(devices))) {
            if (screen instanceof DiscoveryActivity) {
                InstrumentationRegistry.getInstrumentation().callActivityOnStop((Activity) screen);
            }
        }
        update(details);
        // The update's scan finds the other headset; it goes out of range and is dropped 15 s (real time) later.
        await(() -> {
            other.advertise();
            headset.advertise();
            idle(500);
            return devices.getDevices().length == 2;
        }, 10000);
        other.moveOutOfRange();
        // Up to 25 s covers the 15 s drop of the headset that went out of range, while the shown
        // headset keeps advertising.
        await(() -> {
            headset.advertise();
            idle(200);
            return devices.getDevices().length == 1;
        }, 25000);
        // await does not fail on its own, so the count is asserted once more here.
        assertEquals(1, devices.getDevices().length);
        Bundle state = new Bundle();
        // The saved state must still name the shown headset's address as its "mac" setting.
        details.onSaveInstanceState(state);
        assertEquals(Headset.ADDRESS, ((DeviceSettingsParcel) state.getParcelable(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier")).settings.getSetting("mac"));
    }
}
