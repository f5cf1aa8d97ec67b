/*
 * Pairs a fixed label with a string read from serialNumberUuid. getName returns the label and
 * getAddress returns the decoded value.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.deviceNameUuid;
import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.serialNumberUuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The label is fixed at construction. The value comes from successful serialNumberUuid reads and
 * stays null until the first one. deviceNameUuid is registered but not handled here.
 */
public final class StringFeature extends GattDeviceBase implements Labeled {
   private final String label;
   private String value;

   public StringFeature(DeviceSettings settings, BleCommunicator client, String label) {
      // Both UUIDs are handed to the base class, but only serialNumberUuid is handled below.
      super(settings, Labeled.class, client, new UUID[]{serialNumberUuid, deviceNameUuid});
      this.label = label;
   }

   @Override
   public final String getName() {
      return this.label;
   }

   @Override
   public final String getAddress() {
      return this.value;
   }

   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(characteristic.getUuid().equals(serialNumberUuid) && status == 0) {
         try {
            this.value = new String(characteristic.getValue(), "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.getMessage();
            // A decode failure gives an empty string, unlike the null value before the first read.
            this.value = "";
         }
      }

      // The base class is called after the value is stored.
      super.onCharacteristicRead(gatt, characteristic, status);
   }
}
