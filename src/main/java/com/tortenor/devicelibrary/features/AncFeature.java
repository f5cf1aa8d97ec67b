/*
 * Keeps an in-memory copy of the noise-cancelling state: the on/off flag, the active profile, the
 * passthrough flag and level, and a default passthrough level derived from the profile. Setters
 * update a field first, fire notifyChange, then write the new value over the BLE client. Reads,
 * notifications and failed-write replays later overwrite those fields from the device. Profile
 * changes made through setLevel can be debounced on a Handler; awaitingWrite keeps device
 * notifications from overwriting a profile that is still waiting to be sent. Every profile change
 * also recomputes defaultPassthroughLevel.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.vendorUuid0;
import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.vendorUuid1;
import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.vendorUuid2;
import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.vendorUuid3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

import java.util.UUID;

public final class AncFeature extends GattDeviceBase implements DeviceConfig {
   /**
    * Each boxed field stays null until a successful read, a notification, a failed-write replay or
    * a setter fills it in.
    */
   private Boolean ancEnabled;
   private Integer activeProfile;
   private Boolean passthroughEnabled;
   private Integer passthroughLevel;
   /**
    * Never read from the device; it is only derived from the active profile by
    * applyDefaultPassthroughLevel.
    */
   private Integer defaultPassthroughLevel;
   private final Handler handler;
   /**
    * True from a debounced setLevel call until its delayed write runs. While it is set, profile
    * notifications are ignored.
    */
   private boolean awaitingWrite;

   public AncFeature(DeviceSettings settings, BleCommunicator client, Handler handler) {
      // vendorUuid2 is in the first UUID array but not the second, and onCharacteristicChanged has
      // no branch for it.
      super(settings, DeviceConfig.class, client, new UUID[]{vendorUuid0, vendorUuid1, vendorUuid2, vendorUuid3}, new UUID[]{vendorUuid0, vendorUuid1, vendorUuid3});
      this.handler = handler;
   }

   @Override
   public final void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
      // The base handler runs before the fields are updated, unlike onCharacteristicRead, which
      // calls super last.
      super.onCharacteristicChanged(gatt, characteristic);
      Boolean oldEnabled;
      int value;
      if(characteristic.getUuid().equals(vendorUuid0)) {
         // FORMAT_UINT8 at offset 0 gives 0..255. Only 1 counts as enabled; every other
         // value is off.
         value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
         oldEnabled = this.ancEnabled;
         this.ancEnabled = Boolean.valueOf(value == 1);
         this.notifyChange("ancEnabled", oldEnabled, this.ancEnabled);
      } else if(characteristic.getUuid().equals(vendorUuid1) && !this.awaitingWrite) {
         // This branch is skipped while awaitingWrite is set, so a device notification cannot
         // overwrite a profile the user has chosen but not yet sent.
         value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
         // Only bytes 2, 3 and 4 are taken as profiles. Any other byte leaves activeProfile and
         // the default level unchanged.
         if(value >= 2 && value <= 4) {
            final Integer oldProfile = this.activeProfile;
            this.activeProfile = Integer.valueOf(value);

            Runnable r = new Runnable() {
               @Override
               public final void run() {
                  AncFeature.this.notifyChange("activeANCProfile", oldProfile, AncFeature.this.activeProfile);
               }
            };

            // Only the profile notice is posted to the handler. The default level is applied at
            // once, so the defaultANCPassthroughLevel event fires before the activeANCProfile
            // event.
            this.handler.post(r);
            this.applyDefaultPassthroughLevel(this.activeProfile.intValue());
         }
      } else if(characteristic.getUuid().equals(vendorUuid3)) {
         value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
         Integer oldLevel = this.passthroughLevel;
         this.passthroughLevel = Integer.valueOf(value);
         this.notifyChange("ancPassthroughLevel", oldLevel, this.passthroughLevel);
      }

   }

   @Override
   public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(characteristic.getUuid().equals(vendorUuid0)) {
         // A successful write changes nothing here, because the setter has already stored and
         // announced the value. A non-zero status reloads the field from the characteristic's
         // current byte.
         if(status != 0) {
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Boolean oldEnabled = this.ancEnabled;
            this.ancEnabled = Boolean.valueOf(value == 1);
            this.notifyChange("ancEnabled", oldEnabled, this.ancEnabled);
         }
      } else if(characteristic.getUuid().equals(vendorUuid1)) {
         if(status != 0) {
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Integer oldProfile = this.activeProfile;
            // Unlike the notification path, any byte is stored as the profile here. A value
            // outside 2..4 sets the default level to 0.
            this.activeProfile = value;
            this.notifyChange("activeANCProfile", oldProfile, this.activeProfile);
            this.applyDefaultPassthroughLevel(this.activeProfile.intValue());
         }
      } else if(characteristic.getUuid().equals(vendorUuid2)) {
         if(status != 0) {
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Boolean oldEnabled = this.passthroughEnabled;
            this.passthroughEnabled = Boolean.valueOf(value == 1);
            this.notifyChange("ancPassthroughEnabled", oldEnabled, this.passthroughEnabled);
         }
      } else if(characteristic.getUuid().equals(vendorUuid3) && status != 0) {
         int newLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
         Integer oldLevel = this.passthroughLevel;
         this.passthroughLevel = Integer.valueOf(newLevel);
         this.notifyChange("ancPassthroughLevel", oldLevel, this.passthroughLevel);
      }

   }

   @Override
   public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      Boolean oldEnabled;
      int newValue;
      Integer oldLevel;
      // Failed reads leave every field as it was.
      if(status == 0) {
         if(characteristic.getUuid().equals(vendorUuid0)) {
            newValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            oldEnabled = this.ancEnabled;
            this.ancEnabled = Boolean.valueOf(newValue == 1);
            this.notifyChange("ancEnabled", oldEnabled, this.ancEnabled);
         } else if(characteristic.getUuid().equals(vendorUuid1)) {
            newValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            oldLevel = this.activeProfile;
            this.activeProfile = Integer.valueOf(newValue);
            this.notifyChange("activeANCProfile", oldLevel, this.activeProfile);
            this.applyDefaultPassthroughLevel(this.activeProfile.intValue());
         } else if(characteristic.getUuid().equals(vendorUuid2)) {
            newValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            oldEnabled = this.passthroughEnabled;
            this.passthroughEnabled = Boolean.valueOf(newValue == 1);
            this.notifyChange("ancPassthroughEnabled", oldEnabled, this.passthroughEnabled);
         } else if(characteristic.getUuid().equals(vendorUuid3)) {
            newValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            oldLevel = this.passthroughLevel;
            this.passthroughLevel = Integer.valueOf(newValue);
            this.notifyChange("ancPassthroughLevel", oldLevel, this.passthroughLevel);
         }
      }

      // The base class is called only after the fields and change events are updated.
      super.onCharacteristicRead(gatt, characteristic, status);
   }

   @Override
   public final int[] getBands() {
      // These are the only profile values that setLevel accepts.
      return new int[]{2, 3, 4};
   }

   @Override
   public final int getMinLevel() {
      // Returns the active profile number, not a passthrough level. activeProfile must be set
      // before this call, or unboxing the null field throws.
      return this.activeProfile.intValue();
   }

   @Override
   public final int getMaxLevel() {
      // Needs passthroughLevel to be set first, for the same unboxing reason.
      return this.passthroughLevel.intValue();
   }

   @Override
   public final int getCurrentLevel() {
      // Returns the level derived from the profile. For example, profile 3 gives 9.
      return this.defaultPassthroughLevel.intValue();
   }

   @Override
   public final void setMuted(boolean muted) {
      Boolean oldValue = this.ancEnabled;
      // The flag is set and announced before the write, so listeners see the change even if the
      // device later rejects it.
      this.ancEnabled = Boolean.valueOf(muted);
      this.notifyChange("ancEnabled", oldValue, this.ancEnabled);
      // The XOR gives 1 when muted is true (1^0) and 0 when it is false (1^1). This matches the
      // byte==1 rule used when the value is read back.
      this.gattClient.writeInt(vendorUuid0, 1 ^ (muted?0:1), new ResponseHandler() {
         @Override
         public final void onResponse(Object response) {
            int status = ((Integer)response).intValue();
            // A response status of 250 is replayed as a GATT_FAILURE write. That replay reloads
            // ancEnabled from the characteristic's cached byte.
            if(status == 250) {
               AncFeature.this.onCharacteristicWrite(null, AncFeature.this.gattClient.findCharacteristic(vendorUuid0), BluetoothGatt.GATT_FAILURE);
            }

         }
      });
   }

   @Override
   public final boolean isMuted() {
      return this.ancEnabled.booleanValue();
   }

   @Override
   public final void setBalance(final int level) {
      Integer oldValue = this.passthroughLevel;
      // The level is stored and announced before the write. A 250 response reloads it from
      // vendorUuid3.
      this.passthroughLevel = Integer.valueOf(level);
      this.notifyChange("ancPassthroughLevel", oldValue, this.passthroughLevel);
      ResponseHandler h = new ResponseHandler() {
         @Override
         public final void onResponse(Object response) {
            int status = ((Integer)response).intValue();
            if(status == 250) {
               AncFeature.this.onCharacteristicWrite(null, AncFeature.this.gattClient.findCharacteristic(vendorUuid3), BluetoothGatt.GATT_FAILURE);
            }

         }
      };
      this.gattClient.writeInt(vendorUuid3, level, h);
   }

   @Override
   public final void setLevel(final int level) {
      // Values outside 2..4 are silently ignored, with no field change and no write.
      if(level >= 2 && level <= 4) {
         final Integer oldValue = this.activeProfile;
         this.activeProfile = Integer.valueOf(level);
         this.notifyChange("activeANCProfile", oldValue, this.activeProfile);
         // With no handler, the write and the default-level update happen at once.
         if(this.handler == null) {
            this.writeActiveProfile(level);
            this.applyDefaultPassthroughLevel(this.activeProfile.intValue());
         } else {
            this.awaitingWrite = true;
            // This clears every pending callback on the handler, including profile notices still
            // queued from onCharacteristicChanged. Rapid calls therefore collapse into one write:
            // setLevel(3) at 0 ms and setLevel(4) at 200 ms send only 4, at about 700 ms.
            this.handler.removeCallbacksAndMessages(null);
            Runnable action = new Runnable() {
               @Override
               public final void run() {
                  AncFeature.this.writeActiveProfile(level);
                  AncFeature.this.applyDefaultPassthroughLevel(AncFeature.this.activeProfile.intValue());
                  // This flag is cleared only after the write is queued. Profile notifications
                  // arriving during the 500 ms window are dropped.
                  AncFeature.this.awaitingWrite = false;
               }
            };
            this.handler.postDelayed(action, 500L);
         }
      }

   }

   /**
    * A 250 response replays a failed write on vendorUuid1, which reloads activeProfile and its
    * default level from the cached byte.
    */
   private void writeActiveProfile(int level) {
      ResponseHandler h = new ResponseHandler() {
         @Override
         public final void onResponse(Object response) {
            int status = ((Integer)response).intValue();
            if(status == 250) {
               AncFeature.this.onCharacteristicWrite(null, AncFeature.this.gattClient.findCharacteristic(vendorUuid1), BluetoothGatt.GATT_FAILURE);
            }

         }
      };
      this.gattClient.writeInt(vendorUuid1, level, h);
   }

   /**
    * Maps profile 2 to 5, 3 to 9, and 4 or any other value to 0. All cases store the result and
    * fire defaultANCPassthroughLevel; case 2 simply returns early with the same effect.
    */
   private void applyDefaultPassthroughLevel(int level) {
      Integer oldValue = this.defaultPassthroughLevel;
      int newValue;
      switch(level) {
      case 2:
         newValue = 5;
         this.defaultPassthroughLevel = Integer.valueOf(newValue);
         this.notifyChange("defaultANCPassthroughLevel", oldValue, this.defaultPassthroughLevel);
         return;
      case 3:
         newValue = 9;
         break;
      case 4:
         newValue = 0;
         break;
      default:
         newValue = 0;
      }

      this.defaultPassthroughLevel = Integer.valueOf(newValue);
      this.notifyChange("defaultANCPassthroughLevel", oldValue, this.defaultPassthroughLevel);
   }
}
