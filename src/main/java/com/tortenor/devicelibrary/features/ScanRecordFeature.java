package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.deviceNameUuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;

import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.uuids.FrameParser;

public final class ScanRecordFeature extends GattDeviceBase implements Described {
   private String name;
   private String manufacturerCode;
   private String hardwareId;

   public ScanRecordFeature(DeviceSettings settings, ScanRecord scanRecord) {
      super(settings, Described.class);
      this.name = "";
      if(scanRecord.getDeviceName() != null) {
         this.name = scanRecord.getDeviceName().trim();
      }

      byte[] bArray = scanRecord.getManufacturerSpecificData(335);
      if(bArray != null) {
         this.manufacturerCode = String.valueOf(bArray[0]);
         this.hardwareId = FrameParser.formatSerialNumber(bArray);
      }

   }

   @Override
   public final boolean isLoaded() {
      return true;
   }

   @Override
   public final String getSerial() {
      return this.name;
   }

   @Override
   public final String getModel() {
      return this.manufacturerCode;
   }

   @Override
   public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      if(characteristic.getUuid().equals(deviceNameUuid)) {
         this.updateName(characteristic);
      }

   }

   @Override
   public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(characteristic.getUuid().equals(deviceNameUuid) && status == 0) {
         this.updateName(characteristic);
      }

   }

   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(characteristic.getUuid().equals(deviceNameUuid) && status == 0) {
         this.updateName(characteristic);
      }

   }

   private void updateName(BluetoothGattCharacteristic characteristic) {
      String oldValue = this.name;
      this.name = characteristic.getStringValue(0).replace("\u0000", "");
      if(!oldValue.equals(this.name)) {
         Object[] logArgs = new Object[]{oldValue, this.name};
         this.notifyChange("name", oldValue, this.name);
      }

   }
}
