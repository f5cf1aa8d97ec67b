package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.wearSensorSensitivityUuid;
import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.wearSensorUuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

import java.util.UUID;

/**
 * Wear sensor settings from two vendor characteristics: isPowered is the sensor on/off state
 * ("wearSensorEnabled", a Boolean) and getVolume its sensitivity 1..3 ("sensitivity", an
 * Integer). Both fields start null and are filled by a read, a notification or a setter, so the
 * getters must not be called before the device is loaded.
 */
public final class SensorSettings extends GattDeviceBase implements Toggleable {
   private Boolean wearSensorEnabled;
   private Integer sensitivity;

   public SensorSettings(DeviceSettings settings, BleCommunicator client) {
      super(settings, Toggleable.class, client, new UUID[]{wearSensorUuid, wearSensorSensitivityUuid}, new UUID[]{wearSensorUuid, wearSensorSensitivityUuid});
   }

   @Override
   public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      super.onCharacteristicChanged(gatt, characteristic);
      this.updateFrom(characteristic);
   }

   /**
    * Only successful reads update state, and super runs after the fields are set.
    */
   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(status == 0) {
         this.updateFrom(characteristic);
      }

      super.onCharacteristicRead(gatt, characteristic, status);
   }

   /**
    * Acts only on failure and reloads the cached value from the characteristic, since the setter
    * already stored the value it wrote.
    */
   @Override
   public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(status != 0) {
         this.updateFrom(characteristic);
      }
   }

   private void updateFrom(BluetoothGattCharacteristic characteristic) {
      if(characteristic.getUuid().equals(wearSensorUuid)) {
         // Read as FORMAT_UINT8 at offset 0. Only 1 counts as on.
         Boolean oldValue = this.wearSensorEnabled;
         this.wearSensorEnabled = Boolean.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1);
         this.notifyChange("wearSensorEnabled", oldValue, this.wearSensorEnabled);
      } else if(characteristic.getUuid().equals(wearSensorSensitivityUuid)) {
         Integer oldValue = this.sensitivity;
         this.sensitivity = Integer.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
         this.notifyChange("sensitivity", oldValue, this.sensitivity);
      }
   }

   @Override
   public final boolean isPowered() {
      return this.wearSensorEnabled.booleanValue();
   }

   @Override
   public final int getVolume() {
      return this.sensitivity.intValue();
   }

   @Override
   public final void setPowered(boolean powered) {
      Boolean oldValue = this.wearSensorEnabled;
      this.wearSensorEnabled = Boolean.valueOf(powered);
      this.notifyChange("wearSensorEnabled", oldValue, this.wearSensorEnabled);
      this.gattClient.writeInt(wearSensorUuid, powered ? 1 : 0, new WriteFailureCallback(wearSensorUuid));
   }

   @Override
   public final void setVolume(int volume) {
      Integer oldValue = this.sensitivity;
      this.sensitivity = Integer.valueOf(volume);
      this.notifyChange("sensitivity", oldValue, this.sensitivity);
      this.gattClient.writeInt(wearSensorSensitivityUuid, volume, new WriteFailureCallback(wearSensorSensitivityUuid));
   }

   /**
    * A 250 response is replayed as a write callback with status 257 (GATT_FAILURE), so the
    * optimistic value is replaced from the characteristic. Any other response keeps it.
    */
   private final class WriteFailureCallback extends ResponseHandler<Integer> {
      private final UUID uuid;

      WriteFailureCallback(UUID uuid) {
         this.uuid = uuid;
      }

      @Override
      public final void onResponse(Integer response) {
         if(response.intValue() == 250) {
            SensorSettings.this.onCharacteristicWrite(null, SensorSettings.this.gattClient.findCharacteristic(this.uuid), BluetoothGatt.GATT_FAILURE);
         }
      }
   }
}
