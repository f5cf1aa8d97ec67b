/*
 * Robolectric tests for registration, started from the Register row of a paired headset's details
 * screen. openDetails enables Bluetooth, grants the location permission, stores the first-launch
 * flags and bonds a headset. It then runs the launch, discovery and dashboard screens from each
 * recorded intent and clicks the first row to reach details. register scrolls to that row, taps
 * it, keeps the for-result intent in started, and builds RegistrationActivity from it. Accounts
 * made by one register screen stay visible to later ones in the same test. waitFor pumps the main
 * looper while the account calls answer from worker threads.
 */
package com.tortenor.headphones.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.stubs.headset.Headset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J20-J24 from the Register row on the details screen of the paired headset (J23 runs within j20 and j21). */
@RunWith(AppTestRunner.class)
public class RegistrationJobsTest {
    private static final String EMAIL = "ada@example.com";
    private static final String PASSWORD = "lovelace1815";
    /**
     * The preference holding the set of registered serials; j21 clears it and later expects the
     * headset's serial back in it.
     */
    private static final String REGISTERED = "com.tortenor.headphones.REGISTERED_DEVICES_PREFERENCE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private DashboardActivity dashboard;
    /**
     * The last for-result start from the dashboard; j20 uses it to hand the registration result
     * back.
     */
    private ShadowActivity.IntentForResult started;

    /** A returning user whose headset is paired: its dashboard, then its details screen. */
    @Before
    public void openDetails() {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs.edit().putBoolean("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", true)
                .putBoolean("com.tortenor.headphones.RETIREMENT_DIALOG_PREFERENCE", true).commit();
        Headset headset = Headset.install().bond();
        // Robolectric records started activities without running them, so each next screen is
        // built from the recorded intent.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(DiscoveryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The advertisement plus idle(0) lets discovery find the bonded headset and start the
        // dashboard, which is built from that intent.
        headset.advertise();
        idle(0);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(3000);
        // The first row of the first visible RecyclerView opens the headset's details.
        views(dashboard, RecyclerView.class).get(0).getChildAt(0).performClick();
        idle(3000);
    }

    @Test
    public void j20j23RegisterRowShowsTheIntroRegistersTheHeadsetAndTurnsRegistered() {
        Activity reg = register().get();
        assertTrue(shown(reg).contains("Register your Tortenor-PX to get support and product news."));
        createAccount(reg, EMAIL, PASSWORD);
        waitFor(() -> shown(reg).contains("Your account is ready. Next, register your Tortenor-PX."));
        click(reg, app.getString(R.string.CTA_015));
        assertTrue(shown(reg).contains("Signed in as " + EMAIL));
        click(reg, app.getString(R.string.CTA_008));
        waitFor(() -> shown(reg).contains("Tortenor-PX is now registered."));
        click(reg, app.getString(R.string.done));
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Robolectric does not pass results back by itself. receiveResult feeds the registration
        // result to the dashboard with the original request intent, and the row then shows the
        // HPN_003_25 text.
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        idle(100);
        assertTrue(shown(dashboard).contains(app.getString(R.string.HPN_003_25)));
    }

    @Test
    public void j21SignInGoesToDeviceRegistrationOrEndsWhenTheAccountHasTheHeadset() {
        // The first screen creates the account; the second register screen tests sign-in against
        // it.
        Activity first = register().get();
        createAccount(first, EMAIL, PASSWORD);
        waitFor(() -> shown(first).contains(app.getString(R.string.CTA_015)));
        Activity reg = register().get();
        click(reg, app.getString(R.string.CTA_011));
        // Each entry is an email, a password and the expected message. Both refusals share the
        // ALR_005_01 title, and each dialog is dismissed before the next try.
        String[][] refusals = {{"bob@example.com", PASSWORD, app.getString(R.string.ALR_005_03)},
                {EMAIL, "wrong-password", app.getString(R.string.ALR_005_02)}};
        for (String[] refusal : refusals) {
            signIn(reg, refusal[0], refusal[1]);
            assertEquals(app.getString(R.string.ALR_005_01) + "|" + refusal[2], dialogText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        signIn(reg, EMAIL, PASSWORD);
        waitFor(() -> shown(reg).contains("Signed in as " + EMAIL));
        click(reg, app.getString(R.string.CTA_008));
        waitFor(() -> shown(reg).contains("Tortenor-PX is now registered."));

        // The app installed afresh: the headset is among the devices the sign-in brings back.
        prefs.edit().remove(REGISTERED).commit();
        Activity again = register().get();
        click(again, app.getString(R.string.CTA_011));
        signIn(again, EMAIL, PASSWORD);
        // The sign-in alone ends the screen, because the account already has the headset; its
        // serial is stored again as registered.
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(prefs.getStringSet(REGISTERED, null).contains("PX-0001234"));
    }

    @Test
    public void j22CreateAccountOffersCountriesValidatesAsTypedKeepsFieldsAndRefusesAKnownEmail() {
        ActivityController<RegistrationActivity> reg = register();
        click(reg.get(), app.getString(R.string.CTA_012));
        List<EditText> fields = views(reg.get(), EditText.class);
        // Field 4 is the country field, and it starts with the default locale's display country.
        assertEquals(Locale.getDefault().getDisplayCountry(), fields.get(4).getText().toString());
        // A touch down on the country field opens the picker. The arguments are down time, event
        // time, action, x, y and meta state.
        fields.get(4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(100);
        List<String> countries = new ArrayList<>();
        // The expected list holds the distinct non-empty display countries of all available
        // locales, sorted without regard to case. The test compares the count and the entry at
        // index 3.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getDisplayCountry().isEmpty() && !countries.contains(locale.getDisplayCountry())) {
                countries.add(locale.getDisplayCountry());
            }
        }
        countries.sort(String.CASE_INSENSITIVE_ORDER);
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(countries.size(), picker.getAdapter().getCount());
        assertEquals(countries.get(3), picker.getAdapter().getItem(3));
        // The item at position 3 is picked with a null view and id 3; the field then shows that
        // country.
        picker.performItemClick(null, 3, 3);
        idle(100);
        assertEquals(countries.get(3), fields.get(4).getText().toString());

        // Submit waits for every field; a wrong email shows its error 2 s after it was typed.
        View submit = button(reg.get(), app.getString(R.string.CTA_012));
        // Fields 0 to 3 take the given name, family name, email and password. The email has no
        // top-level domain, and the password is too short.
        String[] typed = {"Ada", "Lovelace", "ada@example", "short"};
        for (int i = 0; i < typed.length; i++) {
            fields.get(i).setText(typed[i]);
        }
        idle(2000);
        assertTrue(shown(reg.get()).contains(app.getString(R.string.REG_002_04)));
        assertFalse(submit.isEnabled());
        fields.get(2).setText(EMAIL);
        idle(100);
        // Fixing the email removes its error, but submit stays disabled until the password is
        // accepted too.
        assertFalse(shown(reg.get()).contains(app.getString(R.string.REG_002_04)));
        assertFalse(submit.isEnabled());
        fields.get(3).setText(PASSWORD);
        idle(100);
        assertTrue(submit.isEnabled());

        // Turned, the phone recreates the screen: the account is made from the same values.
        reg.recreate();
        idle(100);
        click(reg.get(), app.getString(R.string.CTA_012));
        waitFor(() -> shown(reg.get()).contains(app.getString(R.string.CTA_015)));
        Activity again = register().get();
        // A second account with the same email is refused with the ALR_005_04 message.
        createAccount(again, EMAIL, "another-password");
        assertEquals(app.getString(R.string.ALR_005_01) + "|" + app.getString(R.string.ALR_005_04), dialogText());
    }

    @Test
    public void j24ForgotPasswordShowsTheSameSuccessForKnownAndUnknownEmails() {
        // Analytics is turned on so the password_reset events are logged and can be read below.
        FirebaseManager.getInstance().setAnalyticsEnabled(true);
        Activity first = register().get();
        createAccount(first, EMAIL, PASSWORD);
        waitFor(() -> shown(first).contains(app.getString(R.string.CTA_015)));
        List<Object> valid = new ArrayList<>();
        // The unknown email runs first, so the logged valid flags are expected as false, then
        // true.
        for (String email : new String[] {"bob@example.com", EMAIL}) {
            Activity reg = register().get();
            click(reg, app.getString(R.string.CTA_011));
            click(reg, app.getString(R.string.sign_in_forgot_password));
            views(reg, EditText.class).get(0).setText(email);
            idle(100);
            click(reg, app.getString(R.string.REG_003_01));
            waitFor(() -> shown(reg).contains(app.getString(R.string.forgot_password_success_message)));
            click(reg, app.getString(R.string.CTA_003));
            assertTrue(reg.isFinishing());
        }
        // Only the known email's reset was taken by the service.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            if (event.name.equals("password_reset")) {
                valid.add(event.params.get("valid"));
            }
        }
        assertEquals(List.of(false, true), valid);
    }

    /** Taps the Register row; RegistrationActivity reads the serial, then shows the intro. */
    private ActivityController<RegistrationActivity> register() {
        RecyclerView list = views(dashboard, RecyclerView.class).get(0);
        // The list is scrolled to its end so the Register row is laid out and shown; collect skips
        // views that are not shown.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        click(dashboard, app.getString(R.string.CTA_008));
        started = shadowOf(dashboard).getNextStartedActivityForResult();
        ActivityController<RegistrationActivity> reg = Robolectric.buildActivity(RegistrationActivity.class, started.intent).setup();
        // Waits until the intro offers CTA_012, which comes after the serial is read.
        waitFor(() -> shown(reg.get()).contains(app.getString(R.string.CTA_012)));
        return reg;
    }

    private void createAccount(Activity reg, String email, String password) {
        // The first CTA_012 press opens the form and the second submits it; fields 0 to 3 are the
        // given name, family name, email and password.
        click(reg, app.getString(R.string.CTA_012));
        String[] typed = {"Ada", "Lovelace", email, password};
        for (int i = 0; i < typed.length; i++) {
            views(reg, EditText.class).get(i).setText(typed[i]);
        }
        idle(100);
        click(reg, app.getString(R.string.CTA_012));
    }

    private void signIn(Activity reg, String email, String password) {
        // On the sign-in form, field 0 is the email and field 1 is the password.
        views(reg, EditText.class).get(0).setText(email);
        views(reg, EditText.class).get(1).setText(password);
        idle(100);
        click(reg, app.getString(R.string.CTA_011));
    }

    /** The title and message of the error dialog the screen opens. */
    private String dialogText() {
        // Waits for a dialog that is showing, since the error answer comes back from a worker
        // thread.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + "|"
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** The account calls run on worker threads and answer on the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round runs 10 ms of looper time and then sleeps 10 ms of real time. After at most
        // 200 rounds, about 2 s, the final assert fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by the given time, running each task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity activity, String label) {
        View view = button(activity, label);
        // The label is the assert's message, so a disabled button is named in the failure.
        assertTrue(label, view.isEnabled());
        view.performClick();
        idle(100);
    }

    private static View button(Activity activity, String label) {
        for (TextView view : views(activity, TextView.class)) {
            // Matches text equal to the label ignoring case, on clickable views only; the first
            // match in view-tree order wins.
            if (view.getText().toString().equalsIgnoreCase(label) && view.isClickable()) {
                return view;
            }
        }
        throw new AssertionError("no " + label + " in " + shown(activity));
    }

    /**
     * Joins the texts of all shown TextViews in depth-first order, each followed by a newline, so
     * checks can match runs of lines.
     */
    private static String shown(Activity activity) {
        StringBuilder texts = new StringBuilder();
        for (TextView view : views(activity, TextView.class)) {
            texts.append(view.getText()).append('\n');
        }
        return texts.toString();
    }

    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return collect(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    private static <T extends View> List<T> collect(View view, Class<T> type, List<T> found) {
        // A view that is not shown is skipped with its whole subtree, so hidden screens and
        // collapsed rows never match.
        if (view.isShown()) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), type, found);
                }
            }
        }
        return found;
    }
}
