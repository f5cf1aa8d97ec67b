/*
 * Exposes the firmware revision string read from firmwareRevisionUuid and a build number taken
 * from the scan record's manufacturer data for ID 335. It also lazily creates a FirmwareDriver for
 * the owning device. The build number is fixed at construction; the revision is filled in on each
 * successful read.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.firmwareRevisionUuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.firmware2.FirmwareDriver;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.util.DiscoveryHelper;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfoFeature extends GattDeviceBase implements Identified {
   private String firmwareRevision;
   private int buildNumber;
   /**
    * Created on the first getFeature call that finds a device, then reused.
    */
   private ValueFeature firmwareDriver;

   public DeviceInfoFeature(DeviceSettings settings, BleCommunicator client, ScanRecord scanRecord) {
      super(settings, Identified.class, client, new UUID[]{firmwareRevisionUuid});
      int oldValue = this.buildNumber;
      // The scan record must not be null, since this line dereferences it.
      byte[] bArray = scanRecord.getManufacturerSpecificData(335);
      // Bytes 8 and 9 are read, so at least 10 bytes are needed; shorter or missing data gives
      // build number 0.
      if(bArray != null && bArray.length > 9) {
         byte value = 0;
         // A zero in byte 8 is treated as 1.
         if(bArray[8] == 0) {
            value = 1;
         } else {
            value = bArray[8];
         }

         // Each byte is taken as unsigned and padded to three digits. For example, bytes 3 and 7
         // give "003007", which parses to 3007.
         String newValue = String.format(Locale.getDefault(), "%03d%03d", new Object[]{value & 0xFF, bArray[9] & 0xFF});
         this.buildNumber = Integer.parseInt(newValue);
      } else {
         this.buildNumber = 0;
      }

      // The field starts at 0, so an event fires only when the scan data yields a non-zero build
      // number.
      if(oldValue != this.buildNumber) {
         this.notifyChange("buildNumber", oldValue, this.buildNumber);
      }

   }

   @Override
   public final String getTitle() {
      // Returns an empty string until the first successful revision read.
      return this.firmwareRevision == null?"":this.firmwareRevision;
   }

   @Override
   public final int getId() {
      return this.buildNumber;
   }

   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(characteristic.getUuid().equals(firmwareRevisionUuid) && status == 0) {
         try {
            // The value passed through trimTrailingZeros is decoded as UTF-8.
            this.firmwareRevision = new String(trimTrailingZeros(characteristic.getValue()), "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.getMessage();
            // If the UTF-8 decode throws, the revision falls back to the characteristic's own
            // string value from offset 0.
            this.firmwareRevision = characteristic.getStringValue(0);
         }
      }

      // The base class is called after the revision is stored.
      super.onCharacteristicRead(gatt, characteristic, status);
   }

   @Override
   public final ValueFeature getFeature() {
      ValueFeature feature = null;
      // When no device is available, the field stays null and the next call tries again.
      if(this.firmwareDriver == null) {
         Device device = this.getDevice();
         if(device != null) {
            feature = new FirmwareDriver(device, DiscoveryHelper.getInstance().deviceRepository);
         }

         this.firmwareDriver = feature;
      }

      return this.firmwareDriver;
   }
}
