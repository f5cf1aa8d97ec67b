/*
 * Runs the dashboard end to end under Robolectric. Each test goes from LaunchActivity through
 * DiscoveryActivity, which sees the bonded Headset advertising, to the DashboardActivity that
 * discovery asks to start. It then checks what the device list shows, what was written to the
 * Headset, and which analytics screens and events were recorded. Simulated time passes only
 * through idle, which moves the main looper's clock. waitFor also sleeps in real time so that work
 * on other threads can finish. The screen is read as text through shown, views are located by type
 * through find, and logged events are filtered by name through events.
 */
package com.tortenor.headphones.devicemanagement.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.DetailsBaseBinding;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.devicemanagement.customviews.RadioButtonView;
import com.tortenor.headphones.devicemanagement.customviews.SteppedSeekBarView;
import com.tortenor.headphones.devicemanagement.devicedetails.DeviceDetailFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.stubs.headset.Headset;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J11-J14: the dashboard of the paired headset stand-in, reached from LaunchActivity. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class DashboardJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The analytics instance the app logs to; the tests read back its tracked screens and logged
     * events in the order they were recorded.
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
    /**
     * Installed and bonded as the test instance is constructed, before any activity exists; JUnit
     * builds a new instance for each test, so every test starts with a fresh headset.
     */
    private final Headset headset = Headset.install().bond();
    /**
     * Set by open() or directly by a test; view, list, card, option and current all read through
     * it, so it must be set before they are called.
     */
    private ActivityController<DashboardActivity> dashboard;

    @Test
    public void j11ConnectingThenTheSummaryCardWithLowBatteryBadgeAndDetailsTap() {
        // Set before open(), so the dashboard's first reading is 15%, which the test expects to
        // show in the red low-battery colour.
        headset.setBattery(15);
        open();
        assertEquals("Connecting to Tortenor PX…", text(R.id.connecting_text));
        // The connecting text keeps its value after its view is hidden, so the text can still be
        // checked once setup has finished.
        assertEquals(View.GONE, view(R.id.connecting_view).getVisibility());
        List<String> screens = analytics.getTrackedScreens();
        // subList(size - 2, size) takes the last two tracked screen names in order, which must be
        // the connecting screen followed by the dashboard.
        assertEquals("connecting dashboard", String.join(" ", screens.subList(screens.size() - 2, screens.size())));
        // shown walks the list depth-first, one non-empty visible text per line, so the card's
        // name, badge count, label and battery come before the noise control section.
        assertTrue(shown(list()).startsWith("Tortenor PX\n1\nTortenor-PX •\n15%\nNoise control\n"));
        DetailsBaseBinding card = card();
        // The card background must be a ColorDrawable; if the app set any other drawable, this
        // cast would throw instead of failing the assertion.
        assertEquals(app.getColor(R.color.accent_red), ((ColorDrawable) card.background.getBackground()).getColor());
        // The app shows the average of the last readings: (15 + 17) / 2.
        headset.setBattery(17);
        // 100 ms of looper time lets the second reading reach the card.
        idle(100);
        assertTrue(shown(card.getRoot()).contains("16%"));
        // At 16% the colour leaves red, and the background's horizontal scale follows the shown
        // percentage: 16% gives 0.16.
        assertEquals(app.getColor(R.color.c6), ((ColorDrawable) card.background.getBackground()).getColor());
        assertEquals(0.16f, card.background.getScaleX(), 0.001f);

        // The connect time is measured on its own thread, polling every 100 ms; logged once.
        waitFor(() -> !events("connect").isEmpty());
        // Another second of looper time, ten more 100 ms polls, must not log a second connect
        // event.
        idle(1000);
        assertEquals(1, events("connect").size());
        // The component and model parameters are joined with a space, so one assertion checks
        // both.
        assertEquals("discovery 6", events("connect").get(0).params.getString("component") + " "
                + events("connect").get(0).params.getString("model"));

        // The click only queues the fragment change; the 500 ms idle runs it before current() is
        // read.
        card.getRoot().performClick();
        idle(500);
        assertTrue(current() instanceof DeviceDetailFragment);
    }

    @Test
    public void badgeCountsAFirmwareUpdateReadyAndAnUnregisteredHeadset() throws Exception {
        // Older firmware on the headset than the metadata's 1.3.0, whose package was downloaded before.
        headset.setBuildNumber(1, 2);
        // The cache folder where a downloaded package is looked for, named by product and version.
        File firmware = new File(app.getCacheDir(), "Firmware/Px/1.3.0");
        firmware(firmware, true);
        open();
        // The badge counts two items: the ready update and the headset's serial missing from the
        // registered set.
        assertEquals("2", card().titleText.getText().toString());
        register(true);
        // recreate rebuilds the activity, so the badge is counted again with the serial now
        // registered, leaving 1.
        dashboard.recreate();
        assertEquals("1", card().titleText.getText().toString());
        // Deleting the four files leaves nothing to count, and the badge is hidden rather than
        // showing 0.
        firmware(firmware, false);
        dashboard.recreate();
        assertEquals(View.GONE, card().titleText.getVisibility());
        // Downloaded again while the dashboard shows: FirmwareDownload's broadcast re-marks the card.
        firmware(firmware, true);
        // No recreate here; only the broadcast tells the running dashboard that the files are
        // back.
        app.sendBroadcast(new Intent("com.tortenor.headphones.FIRMWARE_DOWNLOADED"));
        idle(100);
        assertEquals(View.VISIBLE, card().titleText.getVisibility());
        assertEquals("1", card().titleText.getText().toString());
    }

    @Test
    public void j12NoiseCancellingAndListeningModeAreWrittenToTheHeadsetAndFollowIt() {
        open();
        // Index 0 is selected on the first open.
        assertTrue(option(0).isSelected());
        // The first SwitchCompat in the list is the noise cancelling switch; idle(0) runs what the
        // click posted.
        find(list(), SwitchCompat.class).performClick();
        idle(0);
        assertFalse(headset.isAncOn());
        // With cancelling off, the mode options are not shown, so the list ends with the section
        // title and the HPN_002_16 text.
        assertTrue(shown(list()).endsWith("Noise cancelling\n" + app.getString(R.string.HPN_002_16) + "\n"));
        // A change made on the headset's side must reach the list without any tap.
        headset.setAncOn(true);
        idle(100);
        assertTrue(shown(list()).contains("Office\nCommute\nFlight\n" + app.getString(R.string.HPN_002_05)));

        option(1).performClick();
        idle(600);
        // Option index 1 maps to headset profile 3, and index 2 maps to profile 4, as the next
        // assertions show.
        assertEquals(3, headset.getAncProfile());
        assertTrue(shown(list()).contains(app.getString(R.string.HPN_002_06)));
        headset.setAncProfile(4);
        idle(0);
        assertTrue(shown(list()).contains(app.getString(R.string.HPN_002_07)));
        assertTrue(option(2).isSelected());
        // get(0) is the earliest event of each name, so the filter event is the switch-off
        // (enabled false) and the mode event is the tap on profile 3.
        Bundle filter = events("environment_filter").get(0).params;
        Bundle mode = events("anc").get(0).params;
        assertEquals("false 6, 3 6", filter.getBoolean("enabled") + " " + filter.getString("model") + ", "
                + mode.getInt("mode") + " " + mode.getString("model"));
    }

    @Test
    public void voicePassThroughIsWrittenWhileDraggingAndOnRelease() {
        open();
        SteppedSeekBarView slider = find(list(), SteppedSeekBarView.class);
        // The description carries both the current and the default level; both are 5 on open.
        assertEquals("Voice pass-through level 5, default 5", slider.getContentDescription().toString());
        // DOWN and MOVE only move the thumb; the level reaches the headset from the slider's own
        // thread.
        touch(slider, MotionEvent.ACTION_DOWN, 5);
        touch(slider, MotionEvent.ACTION_MOVE, 8);
        // Reported every 250 ms from the slider's timer thread while the finger is down.
        waitFor(() -> headset.getPassThroughLevel() == 8);
        touch(slider, MotionEvent.ACTION_MOVE, 10);
        // The release writes 10 directly, so no waiting is needed before the next assertion.
        touch(slider, MotionEvent.ACTION_UP, 10);
        assertEquals(10, headset.getPassThroughLevel());
        // Only the release is logged, once, with the final value, although 8 was written while
        // dragging.
        assertEquals(1, events("voice_pass_through").size());
        assertEquals(10, events("voice_pass_through").get(0).params.getInt("value"));
        // The description is updated on the looper, 500 ms after the release.
        idle(500);
        assertEquals("Voice pass-through level 10, default 5", slider.getContentDescription().toString());
    }

    @Test
    public void j13RetirementNoticeShowsOncePerInstallAndOpensTheStore() {
        open();
        // open() alone brings up the notice; no tap is needed.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.MIG_001_02), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button.
        notice.findViewById(android.R.id.button1).performClick();
        idle(0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending https://play.google.com/store/apps/details?id=com.tortenor.headphones.v2",
                store.getPackage() + " " + store.getDataString());
        assertFalse(notice.isShowing());

        // Clearing the recorded dialog means a null after recreate proves that no notice was shown
        // again.
        ShadowDialog.reset();
        dashboard.recreate();
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j14AHeadsetSwitchedOffOrOutOfRangeSendsTheUserBackToDiscovery() {
        // A second bonded headset at another address that stays silent until discovery runs again.
        Headset other = Headset.install("00:11:22:AA:BB:DD").bond();
        open();
        // Cleared so that onlyStarted sees only the start caused by the switch-off.
        shadowOf(app).clearNextStartedActivities();
        headset.switchOff();
        // Also past the phone's connect timeout for the reconnect the app asks for.
        idle(31000);
        // onlyStarted also fails if the dashboard started more than one activity.
        Intent discovery = onlyStarted();
        assertEquals(DiscoveryActivity.class.getName(), discovery.getComponent().getClassName());
        // The extra carries the address of the headset that was lost.
        assertEquals(Headset.ADDRESS, discovery.getStringExtra("isReturnedFromDashboard"));
        assertTrue(dashboard.get().isFinishing());

        // Discovery passes over the headset just lost and opens the other paired one.
        Robolectric.buildActivity(DiscoveryActivity.class, discovery).setup();
        // The other headset advertises only after the new discovery is set up.
        other.advertise();
        idle(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The hand-over parcel stores the address under the "mac" setting.
        assertEquals(other.getAddress(), ((DeviceSettingsParcel) next.getParcelableExtra(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier")).settings.getSetting("mac"));
        // Replaces the field so that view, list and the other helpers read the new dashboard.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        idle(0);
        assertTrue(other.isConnected());
        shadowOf(app).clearNextStartedActivities();
        other.moveOutOfRange();
        // Moving out of range needs no extra looper time before the return to discovery, unlike
        // the 31 s wait after the switch-off.
        idle(0);
        discovery = onlyStarted();
        assertEquals(DiscoveryActivity.class.getName(), discovery.getComponent().getClassName());
        assertEquals(other.getAddress(), discovery.getStringExtra("isReturnedFromDashboard"));
    }

    @Test
    public void aHeadsetOutOfRangeAtHandOverIsConnectedOnceBackAfterAConnectTimeout() {
        // The hand-over intent is taken while the headset still advertises; only then does the
        // headset leave range.
        Intent handOver = handOver();
        headset.moveOutOfRange();
        dashboard = Robolectric.buildActivity(DashboardActivity.class, handOver).setup();
        // The phone's connect timeout (30 s) ends the unanswered attempt; the app retries.
        idle(31000);
        // After the first attempt times out, the connecting view is still up for the retry.
        assertEquals(View.VISIBLE, view(R.id.connecting_view).getVisibility());
        // Giving the headset a signal again; a further 30 s covers the next attempt.
        headset.setRssi(-50);
        idle(30000);
        assertTrue(headset.isConnected());
        assertEquals(View.GONE, view(R.id.connecting_view).getVisibility());
        assertTrue(shown(list()).startsWith("Tortenor PX\n"));
    }

    @Test
    public void j14FirmwareTopicsRotationAndBackWhichDisconnectsAndLeaves() throws Exception {
        open();
        // Two topics are subscribed: the model alone and the model joined with its firmware
        // version.
        assertEquals("[Tortenor-PX, Tortenor-PX_1.2.0]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());
        // The current firmware version is recorded as already notified.
        assertEquals(Collections.singleton("1.2.0"), SharedPreferencesHelper.getInstance()
                .getValue("com.tortenor.headphones.NOTIFIED_FIRMWARE_VERSIONS", Set.class));

        dashboard.recreate();
        Bundle state = new Bundle();
        // The rotated fragment saves that the spinner is gone, so it does not come back after
        // rotation.
        current().onSaveInstanceState(state);
        assertTrue(state.getBoolean("isConnectedSpinnerGone"));
        assertEquals(View.GONE, view(R.id.connecting_view).getVisibility());
        // Only the rotated dashboard's list model still follows noise cancelling, once.
        Field support = DeviceBase.class.getDeclaredField("changeSupport");
        support.setAccessible(true);
        PropertyChangeListener[] listeners = ((PropertyChangeSupport) support.get(((DashboardFragment) current())
                .device.getFeature(DeviceConfig.class))).getPropertyChangeListeners("ancEnabled");
        // A listener left behind by the destroyed fragment would make this count 2, and a change
        // would reach the old model as well.
        assertEquals(1, Arrays.stream(listeners).filter(l -> l instanceof DashboardListViewModel).count());
        headset.setAncOn(false);
        idle(0);
        assertTrue(shown(list()).endsWith(app.getString(R.string.HPN_002_16) + "\n"));

        // A single back press both disconnects the headset and finishes the activity.
        dashboard.get().onBackPressed();
        idle(0);
        assertFalse(headset.isConnected());
        assertTrue(dashboard.get().isFinishing());
    }

    /** A returning user who agreed to analytics, the paired headset advertising: launch to dashboard. */
    private void open() {
        // setup runs create, start, resume and visible; idle(0) then runs the tasks those steps
        // posted.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, handOver()).setup();
        idle(0);
    }

    /** Launch to discovery, which sees the advertising headset and starts the dashboard for it. */
    private Intent handOver() {
        // All phone state and preferences are set before LaunchActivity is built, so the launch
        // sees a returning user with Bluetooth on and location allowed.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true).commit();
        FirebaseManager.getInstance().setAnalyticsEnabled(true);
        // LaunchActivity starts discovery; discovery is then built from the intent it recorded.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(DiscoveryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The headset advertises only once discovery is running; idle(0) lets discovery react and
        // record the dashboard start.
        headset.advertise();
        idle(0);
        // Returned unstarted, so callers can change the headset before building the dashboard.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The one activity started since the last look; a second start fails. */
    private Intent onlyStarted() {
        // Each call removes one recorded start, so a second non-null result would mean two
        // activities were started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        return started;
    }

    private void register(boolean registered) {
        // true stores only this headset's serial; false stores an empty set, so no headset counts
        // as registered.
        SharedPreferencesHelper.getInstance().preferences.edit().putStringSet("com.tortenor.headphones.REGISTERED_DEVICES_PREFERENCE",
                registered ? Collections.singleton(headset.getSerial()) : Collections.emptySet()).commit();
    }

    /** The four files of a downloaded firmware package, there or not. */
    private static void firmware(File folder, boolean present) throws IOException {
        folder.mkdirs();
        for (String name : new String[] {"Cypress_BLE.cyacd", "Cypress_Capsense.cyacd", "csr.dfu", "eeprom.bin"}) {
            File file = new File(folder, name);
            if (present) {
                file.createNewFile();
            } else {
                file.delete();
            }
        }
    }

    private androidx.fragment.app.Fragment current() {
        // Returns null until a fragment has been committed into the container.
        return dashboard.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        return dashboard.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ViewGroup list() {
        return (ViewGroup) view(R.id.device_list);
    }

    private DetailsBaseBinding card() {
        // The summary card is the list's first child; getBinding returns null if that child was
        // not inflated through data binding.
        return DataBindingUtil.getBinding(list().getChildAt(0));
    }

    private View option(int index) {
        // Uses the first RadioButtonView in the list and returns its option at the given index.
        return ((ViewGroup) find(list(), RadioButtonView.class).findViewById(R.id.radio_buttons_layout)).getChildAt(index);
    }

    private List<FirebaseAnalytics.Event> events(String name) {
        // Keeps logging order, so index 0 is the earliest event with that name.
        return analytics.getLoggedEvents().stream().filter(e -> e.name.equals(name)).collect(Collectors.toList());
    }

    /** A finger on the slider at the x of the given level. */
    private static void touch(SeekBar slider, int action, int level) {
        // Maps a level onto the track between the paddings. For example, with 10 px padding on
        // each side, a width of 220 and a maximum of 10, level 8 gives 10 + 200 * 8 / 10 = 170.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight())
                * level / (float) slider.getMax();
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; y is the vertical middle of the slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, slider.getHeight() / 2f, 0));
    }

    /** Idles the phone until the condition holds, for at most 10 s of real time. */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so one that already holds costs nothing.
        // Each round advances the looper 50 ms and sleeps 50 ms, so a slider timer thread can run;
        // 200 rounds make the 10 s limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails the test if the limit passes without the condition holding.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward and runs every task that falls due; idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on the screen under view, one a line. */
    private static String shown(View view) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // Empty texts add no line, so a switch without a label leaves no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void theDefaultLevelMarkFollowsTwoQuickModeChangesOnTheHeadset() throws Exception {
        open();
        // Two mode changes 300 ms apart, so the second arrives while the first may still be in
        // progress.
        headset.setAncProfile(3);
        idle(300);
        headset.setAncProfile(4);
        idle(2000);
        // The mark's position is read through reflection; 0 is what the test expects after both
        // changes have settled.
        Field mark = SteppedSeekBarView.class.getDeclaredField("indicatorPosition");
        mark.setAccessible(true);
        assertEquals(0, mark.getInt(find(list(), SteppedSeekBarView.class)));
    }
}
