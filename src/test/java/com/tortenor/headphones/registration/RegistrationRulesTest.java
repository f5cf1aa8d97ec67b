/*
 * Checks the account rules behind the registration screens: which emails and passwords `Validator`
 * accepts, which dialog title and message each result code maps to, and how a headset serial is
 * split when a device is registered. The last test chains calls on shared singletons. It creates
 * an account, registers a device through `DeviceRegistrationPresenter`, and signs in again. It
 * then reads the returned device and the serial kept in `SharedPreferencesHelper`.
 */
package com.tortenor.headphones.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.tortenor.account.AccountRequest;
import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.account.RegistrationData;
import com.tortenor.account.ResultCode;
import com.tortenor.account.Validator;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the registration screens rest on. */
@RunWith(AppTestRunner.class)
public class RegistrationRulesTest {

    /**
     * The app's start-up metadata loads run on AsyncTask workers and set up SharedPreferencesHelper
     * again if they end after the test: they are let finish (bounded).
     */
    @Test
    public void validatorTakesAndroidEmailsAndPasswordsOf8To64Characters() {
        // Both bounds are tested from each side: 7 characters fail and 8 pass, 64 pass and 65
        // fail, so the accepted password length is 8 to 64 inclusive.
        Validator validator = new Validator();
        assertTrue(validator.isValidEmail("ada.lovelace+news@example.co.uk"));
        // A domain with no dot is rejected, as is the next address, which has a space and no @.
        assertFalse(validator.isValidEmail("ada@example"));
        assertFalse(validator.isValidEmail("ada example.com"));
        assertFalse(validator.isValidPassword("1234567"));
        assertTrue(validator.isValidPassword("12345678"));
        assertTrue(validator.isValidPassword("x".repeat(64)));
        assertFalse(validator.isValidPassword("x".repeat(65)));
    }

    @Test
    public void eachResultCodeGetsItsDialogTitleAndMessage() {
        // Each row is indexed by the numeric result code. It holds the title resource, then the
        // message resource. The rows follow the order of the trailing comments, and the last row
        // is the first code past the enum.
        int[][] texts = {
            {R.string.ALR_005_01, R.string.ALR_005_03}, // INVALID_USER
            {R.string.ALR_005_01, R.string.ALR_005_02}, // INVALID_PASSWORD
            {R.string.ALR_005_01, R.string.ALR_005_02}, // USER_IS_DISABLED
            {R.string.ALR_005_01, R.string.ALR_005_04}, // USER_ALREADY_EXISTS
            {R.string.ALR_005_05, R.string.ALR_013_02}, // INVALID_PRODUCT
            {R.string.ALR_005_05, R.string.ALR_013_02}, // INVALID_MAC_ADDRESS
            {R.string.ALR_005_05, R.string.ALR_013_01}, // a code the app does not know
        };
        // Adding a `ResultCode` without adding a row here makes the test fail, so the table stays
        // one row longer than the enum.
        assertEquals(ResultCode.values().length + 1, texts.length);
        for (int code = 0; code < texts.length; code++) {
            // The title comes from `getLoginErrorMessage` and the message from
            // `getCreateAccountErrorMessage`, both keyed by the same int. An unknown code gets the
            // `ALR_005_05` title with the `ALR_013_01` message.
            assertEquals("title " + code, texts[code][0], RegistrationErrors.getLoginErrorMessage(code));
            assertEquals("message " + code, texts[code][1], RegistrationErrors.getCreateAccountErrorMessage(code));
        }
    }

    /**
     * A padded serial with two dashes is registered as id "AB" and shortcode "12-34", which a later
     * sign-in returns; the device kept on the phone matches that serial and no other.
     */
    @Test
    public void serialSplitsAtTheFirstDashAndTheSignedInDeviceMatchesIt() {
        AccountServiceWrapper accounts = AccountManagerHelper.getInstance();
        SharedPreferencesHelper phone = SharedPreferencesHelper.getInstance();
        // The account must exist before the sign-in below finds the registered device. Its
        // callback is ignored.
        accounts.createAccount(new RegistrationData("ada@example.com", "lovelace1815", "Ada", "Lovelace", false, "GB"),
                (response, unused) -> { });
        List<Object> results = new ArrayList<>();
        // The serial carries two trailing NUL characters. They must not end up in the registered
        // shortcode.
        DeviceRegistrationPresenter presenter = new DeviceRegistrationPresenter("Tortenor-PX", "AB-12-34\0\0",
                "00:11:22:AA:BB:CC", new DeviceRegistrationPresenter.DeviceRegistrationView() {
                    @Override
                    public void onRegistered() {
                        results.add("registered");
                    }

                    @Override
                    public void onError(int title, int message) {
                        results.add(message);
                    }
                }, accounts, phone, FirebaseManager.getInstance());
        // `doInBackground` is called directly, so the registration runs on the test thread rather
        // than on a worker.
        new DeviceRegistrationFragment.RegisterDeviceTask().doInBackground(presenter);
        // The devices from sign-in are appended after whatever the view recorded, so they follow
        // "registered" in the list.
        accounts.signIn("ada@example.com", "lovelace1815", (response, devices) -> results.addAll(devices));
        // Runs callbacks posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // If registration had failed, `onError` would have put a message id at index 0 instead.
        assertEquals("registered", results.get(0));
        AccountRequest device = (AccountRequest) results.get(1);
        // The id is the text before the first dash. The name is the rest with the padding dropped,
        // and the MAC address is stored unchanged.
        assertEquals("AB|12-34|00:11:22:AA:BB:CC", device.deviceId + "|" + device.deviceName + "|" + device.macAddress);
        assertTrue(phone.isRegisteredDevice("AB-12-34\0\0"));
        // A different last digit or a different id part must not match the stored serial.
        assertFalse(phone.isRegisteredDevice("AB-12-35"));
        assertFalse(phone.isRegisteredDevice("AC-12-34"));
    }
}
