/*
 * Checks the details screen by opening it through DetailsScreen.open and then acting on it by taps
 * and switch clicks. The application comes from StoredHeadsetApplication, so the dashboard is
 * reached through a stored address rather than a bond. Each test compares the Headset's state and
 * the last logged events with what the screen shows.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

import static com.tortenor.headphones.devicemanagement.devicedetails.DetailsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryJobsTest.StoredHeadsetApplication;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.stubs.headset.Headset;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J15-J17 on the details screen of the headset stand-in, and the rules its rows follow. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", application = StoredHeadsetApplication.class)
public class DeviceDetailJobsTest {
    /**
     * Not bonded here; JUnit builds a new instance for each test, so every test gets a fresh
     * headset.
     */
    private final Headset headset = Headset.install();

    @Test
    public void j15DetailsShowTheHeadsetsIdentityAndKeepItOnRotation() {
        ActivityController<DashboardActivity> dashboard = open(headset);
        DashboardActivity details = dashboard.get();
        View screen = details.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The second child of the fragment's root view is hidden once the details screen is open.
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
        assertEquals("Tortenor PX", title(details));
        // The empty line after "Wear sensor" is the switch's empty text, which shown writes as its
        // own line. The identity block is reused after rotation.
        String identity = "Current firmware\nv1.0\n"
                + "Wear sensor\n\nMusic pauses when you take your headphones off.\n"
                + "Sensor sensitivity\nChoose how quickly the sensor reacts.\nLow\nMedium\nHigh\n"
                + "Headphone details\nSerial number\n0001234\nBluetooth address\n00:11:22:AA:BB:CC\n";
        assertTrue(shown(details).contains(identity));
        assertTrue(tracked("device_info"));

        // Either identity row switches the serial row between number and product code.
        tap(details, "0001234");
        // The serial row now shows the product code; the second tap switches it back.
        assertTrue(shown(details).contains("Product code\nPX\nBluetooth address\n"));
        tap(details, "00:11:22:AA:BB:CC");
        assertTrue(shown(details).contains("Serial number\n0001234\n"));

        dashboard.recreate();
        // The rotated activity needs its own second to rebuild the screen before it is read.
        idle(1000);
        assertEquals("Tortenor PX", title(dashboard.get()));
        assertTrue(shown(dashboard.get()).contains(identity));
    }

    @Test
    public void j16WearSensorAndItsSensitivityAreWrittenToTheHeadset() {
        DashboardActivity details = open(headset).get();
        // The first shown SwitchCompat is the wear sensor switch, which is on at first.
        first(details, SwitchCompat.class).performClick();
        idle(500);
        assertFalse(headset.isWearSensorOn());
        // While the sensor is off, the sensitivity rows are not shown.
        assertFalse(shown(details).contains("Sensor sensitivity"));

        first(details, SwitchCompat.class).performClick();
        idle(500);
        assertTrue(headset.isWearSensorOn());
        assertTrue(shown(details).contains("Sensor sensitivity\nChoose how quickly the sensor reacts.\nLow\nMedium\nHigh\n"));
        // event returns the last wear_sensor event, the one from switching back on.
        assertTrue(event("wear_sensor").getBoolean("enabled"));
        // Sensitivity values are 1 for Low and 3 for High, as the two taps show.
        tap(details, "High");
        assertEquals(3, headset.getSensitivity());
        tap(details, "Low");
        assertEquals(1, headset.getSensitivity());
        assertEquals(1, event("sensitivity").getInt("value"));
        assertEquals("6", event("sensitivity").getString("model"));
    }

    @Test
    public void j17FactoryResetIsConfirmedSentAndTheAppReturnsToDiscovery() {
        headset.setWearSensorOn(false);
        DashboardActivity details = open(headset).get();
        tap(details, "Reset");
        // button2 is the negative button; cancelling must leave the reset count at 0.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle(500);
        assertEquals(0, headset.getResetCount());

        tap(details, "Reset");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("This restores the factory settings of your headphones.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The last GATT connection opened to the headset's address is the one in use, and it must
        // be closed by the reset.
        List<BluetoothGatt> links = shadowOf(details.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice(Headset.ADDRESS)).getBluetoothGatts();
        BluetoothGatt link = links.get(links.size() - 1);
        confirm.findViewById(android.R.id.button1).performClick();
        // A second of looper time covers the write, the disconnect and the start of discovery.
        idle(1000);
        assertEquals(1, headset.getResetCount());
        assertTrue(headset.isWearSensorOn());
        assertTrue(shadowOf(link).isClosed());
        assertEquals("6", event("factory_reset").getString("model"));
        assertTrue(details.isFinishing());
        Intent next = shadowOf(details.getApplication()).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serialIsSplitAtItsFirstDash() {
        // The serial is split at its first dash: "PX" becomes the product code, and "12-34" keeps
        // its second dash.
        headset.setSerial("PX-12-34");
        DashboardActivity details = open(headset).get();
        assertTrue(shown(details).contains("Serial number\n12-34\n"));
        tap(details, "12-34");
        assertTrue(shown(details).contains("Product code\nPX\n"));
    }

    @Test
    public void sensitivityRowsComeAndGoWithTheHeadsetsWearSensor() {
        // Off from the start, so the rows are hidden on open and the changes made on the headset
        // alone must bring them back and remove them again.
        headset.setWearSensorOn(false);
        DashboardActivity details = open(headset).get();
        String off = "Wear sensor\n\nTurn on the wear sensor to pause music when you take your headphones off.\nHeadphone details\n";
        assertTrue(shown(details).contains(off));
        assertFalse(first(details, SwitchCompat.class).isChecked());

        headset.setWearSensorOn(true);
        // No tap happens here: the change comes from the headset and is shown after 500 ms.
        idle(500);
        assertTrue(shown(details).contains("Wear sensor\n\nMusic pauses when you take your headphones off.\n"
                + "Sensor sensitivity\nChoose how quickly the sensor reacts.\nLow\nMedium\nHigh\nHeadphone details\n"));
        assertTrue(first(details, SwitchCompat.class).isChecked());

        headset.setWearSensorOn(false);
        idle(500);
        assertTrue(shown(details).contains(off));
    }
}
