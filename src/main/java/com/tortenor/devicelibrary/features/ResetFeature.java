/*
 * Performs a reset by writing 1 to vendorUuid4. When that write succeeds, it disconnects and then
 * calls notifyHost on the client. isLoaded simply reports the connection state.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.vendorUuid4;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Resettable;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;

public final class ResetFeature extends GattDeviceBase implements Resettable {
   public ResetFeature(DeviceSettings settings, BleCommunicator client) {
      // No characteristic UUIDs are passed to the base class here, unlike the other features.
      super(settings, Resettable.class, client);
   }

   @Override
   public final boolean isLoaded() {
      return this.gattClient.isConnected();
   }

   @Override
   public final void reset() {
      CharacteristicReadCallback callback = new CharacteristicReadCallback(vendorUuid4);
      // The value 1 is the only command this class writes.
      this.gattClient.writeInt(vendorUuid4, 1, callback);
   }

   @Override
   public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      // Only a successful write on vendorUuid4 starts the disconnect; failed writes are ignored.
      if(characteristic.getUuid().equals(vendorUuid4) && status == 0) {
         ResponseHandler callback = new ResponseHandler() {
            @Override
            public final void onResponse(Object response) {
               ResetFeature.this.gattClient.notifyHost();
            }
         };
         // notifyHost runs only after the disconnect callback fires, whatever response it carries.
         this.gattClient.disconnect(callback);
      }

   }
}
