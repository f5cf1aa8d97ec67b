/*
 * Tracks battery readings from batteryLevelUuid, arriving by notification or by successful read,
 * in a window of the last five values. getVersion reports their integer mean. Each new reading
 * updates the window and fires a batteryLevel change event.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.batteryLevelUuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Versioned;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getVersion returns a rolling average of up to the last five UINT8 values from batteryLevelUuid.
 */
public final class BatteryFeature extends GattDeviceBase implements Versioned {
   /**
    * The raw byte of the most recent reading. It is used only as the old value in the change
    * event.
    */
   private int lastLevel;
   /**
    * Holds at most five readings, oldest first.
    */
   private final CopyOnWriteArrayList<Integer> levelHistory = new CopyOnWriteArrayList<>();

   public BatteryFeature(DeviceSettings settings, BleCommunicator client) {
      super(settings, Versioned.class, client, new UUID[]{batteryLevelUuid}, new UUID[]{batteryLevelUuid});
   }

   @Override
   public final int getVersion() {
      // Copying first lets the sum and the divisor come from the same list, even if another thread
      // adds a reading meanwhile.
      ArrayList<Integer> snapshot = new ArrayList<>(this.levelHistory);
      int value = 0;

      for(Iterator<Integer> it = snapshot.iterator(); it.hasNext(); ) {
         Integer level = it.next();
         value += level.intValue();
      }

      if(snapshot.size() == 0) {
         return 0;
      } else {
         // Integer division truncates. For example, readings 80, 81 and 83 give 244 / 3 = 81.
         return value / snapshot.size();
      }
   }

   private void recordLevel(BluetoothGattCharacteristic characteristic) {
      int oldValue = this.lastLevel;
      this.lastLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
      // At five entries, the oldest is dropped before the new one is added, so the size never
      // exceeds five.
      if(this.levelHistory.size() == 5) {
         this.levelHistory.remove(0);
      }

      this.levelHistory.add(Integer.valueOf(this.lastLevel));
      // The old value is the previous raw reading, while the new value is the updated average.
      this.notifyChange("batteryLevel", oldValue, this.getVersion());
   }

   @Override
   public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      super.onCharacteristicChanged(gatt, characteristic);
      if(characteristic.getUuid().equals(batteryLevelUuid)) {
         this.recordLevel(characteristic);
      }

   }

   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(status == 0 && characteristic.getUuid().equals(batteryLevelUuid)) {
         this.recordLevel(characteristic);
      }

      super.onCharacteristicRead(gatt, characteristic, status);
   }
}
