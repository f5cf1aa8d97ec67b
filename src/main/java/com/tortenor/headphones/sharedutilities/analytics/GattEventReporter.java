/*
 * Listens to one Bluetooth LE device's GATT callbacks and turns failures or unexpected results
 * into ANDROID_INTERNAL analytics events through FirebaseManager, returning silently on success. A
 * disconnection with an error status, failed service discovery, a service table of unexpected
 * shape and failed characteristic reads or writes each produce one event, and all but the
 * characteristic case include the device's bond state. A version number parsed once from the scan
 * record's manufacturer data is attached to unexpected-table reports, so they can be grouped by
 * that version.
 */
package com.tortenor.headphones.sharedutilities.analytics;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;

import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.ServicesDiscoveryListener;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicOperationListener;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;
import com.tortenor.devicelibrary.gatt.callback.ServicesDiscoveredListener;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class GattEventReporter implements CharacteristicOperationListener, ConnectionStateListener, ServicesDiscoveredListener, ServicesDiscoveryListener
{
    private final FirebaseManager analytics;
    private final BleCommunicator device;
    /**
     * A six-digit decimal built from two manufacturer data bytes, or 0 when the record has no
     * usable entry for that manufacturer id.
     */
    private final int csrVersion;
    /**
     * A discovered table with any other number of services is reported.
     */
    private final int expectedServiceCount;

    GattEventReporter(final FirebaseManager analytics, BleCommunicator device, ScanRecord record)
    {
        this.analytics = analytics;
        this.device = device;
        this.expectedServiceCount = 12;

        int version = 0;

        // Returns null when the record has no entry for this id; the length check then guarantees
        // that indices 8 and 9 exist.
        final byte[] csrData = record.getManufacturerSpecificData(0x014f);
        if(csrData != null && csrData.length > 9)
        {
            // A zero major byte is reported as 1. Each byte is masked to 0..255 and zero-padded to
            // three digits, then the result is parsed: major 2 and minor 5 give "002005", which is
            // 2005; major 0 and minor 3 give 1003; a byte of -1 counts as 255.
            final byte majorVersion = csrData[8] == 0 ? 1 : csrData[8];
            final byte minorVersion = csrData[9];
            version = Integer.parseInt(String.format(Locale.getDefault(),"%03d%03d", majorVersion & 0xFF, minorVersion & 0xFF));
        }
        csrVersion = version;
    }

    @Override
    public void onServiceDiscoveryStartFailed(int bondState)
    {
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                AnalyticsEvent.AnalyticsEventType.SERVICE_DISCOVERY_START_FAILURE,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.BOND_STATE, bondState))
        );
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final List<BluetoothGattService> services)
    {
        boolean hasEmptyService = false;
        // Stops at the first service without characteristics; the flag records only that one
        // exists, not how many.
        for(final BluetoothGattService service : services)
        {
            if(service.getCharacteristics().isEmpty())
            {
                hasEmptyService = true;
                break;
            }
        }
        //everything looks ok, don't report anything
        if(services.size() == expectedServiceCount && !hasEmptyService)
        {
            return;
        }

        // Here device is the BluetoothDevice parameter, which hides the BleCommunicator field of
        // the same name.
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                AnalyticsEvent.AnalyticsEventType.SERVICE_DISCOVERY_UNEXPECTED_TABLE,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.SERVICE_COUNT, services.size()),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.CSR_VERSION, csrVersion),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.HAS_EMPTY_SERVICE, hasEmptyService),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.BOND_STATE, device.getBondState()))
        );
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
    {
        // Any other status is logged as its raw code, without mapping.
        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            return; //no errors here officer, move along please
        }
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                AnalyticsEvent.AnalyticsEventType.SERVICE_DISCOVERY_FAILURE,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.STATUS_CODE, status),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.BOND_STATE, gatt.getDevice().getBondState()))
        );
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
    {
        // Logs only a disconnection that arrives with an error status; an error status with any
        // other new state, or a clean disconnect, is ignored.
        if(status == BluetoothGatt.GATT_SUCCESS || newState != BluetoothProfile.STATE_DISCONNECTED)
        {
            return; //no errors here officer, move along please
        }

        // RETRY and LAST_STATE are read from the BleCommunicator field when the callback runs,
        // while the bond state comes from the callback's own gatt.
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                AnalyticsEvent.AnalyticsEventType.DISCONNECT_WITH_ERROR,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.STATUS_CODE, status),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.RETRY, device.getRetryCount()),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.LAST_STATE, device.connectionState),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.BOND_STATE, gatt.getDevice().getBondState()))
        );
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
    {
        // Reads and writes share one reporting path and differ only in the TYPE value.
        reportCharacteristicFailure(GattOperation.WRITE, characteristic.getUuid(), status);
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
    {
        reportCharacteristicFailure(GattOperation.READ, characteristic.getUuid(), status);
    }

    enum GattOperation
    {
        READ,
        WRITE
    }

    private void reportCharacteristicFailure(final GattOperation operation, final UUID uuid, final int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            return; //no errors here officer, move along please
        }

        // TYPE is the lower-cased enum name, "read" or "write", with Locale.ROOT giving the same
        // letters in every locale; the UUID is sent as a string because logEvent has no UUID case.
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                AnalyticsEvent.AnalyticsEventType.CHARACTERISTIC_FAILURE,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TYPE, operation.toString().toLowerCase(Locale.ROOT)),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.UUID, uuid.toString()),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.STATUS_CODE, status))
        );
    }
}
