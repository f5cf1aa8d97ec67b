/*
 * Renames the device by writing a name to deviceNameUuid through the client's operation queue. It
 * converts the numeric result into a null (success) or an AccountResponse error for the caller.
 * Names are checked first by isSubscribed; a rejected name produces no write and no callback.
 */
package com.tortenor.devicelibrary.features;

import static com.tortenor.devicelibrary.gatt.uuids.GattUuids.deviceNameUuid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ResponseHandler;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.capability.Requestable;
import com.tortenor.devicelibrary.device.GattDeviceBase;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.operation.WriteOperation;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Writes a new name through deviceNameUuid and reports the outcome as an AccountResponse.
 */
public final class DeviceRenameFeature extends GattDeviceBase implements Requestable {
   public DeviceRenameFeature(DeviceSettings settings, BleCommunicator client) {
      super(settings, Requestable.class, client, new UUID[]{deviceNameUuid});
   }

   @Override
   public final boolean isLoaded() {
      // Reports whether the BLE client is connected; nothing needs to be loaded first.
      return this.gattClient.isConnected();
   }

   @Override
   public final void subscribe(String name, ResponseHandler<AccountResponse> subscriptionCallback) {
      // If the name fails validation, the method falls to the else branch and the callback is
      // never invoked.
      if(this.isSubscribed(name)) {
         BleCommunicator client = this.gattClient;
         UUID nameUuid = deviceNameUuid;
         RenameCallback renameCallback = new RenameCallback(subscriptionCallback);
         BluetoothGattCharacteristic characteristic = client.findCharacteristic(nameUuid);
         if(characteristic == null) {
            Object[] e = new Object[]{nameUuid.toString()};
            // When the characteristic is missing, code 135 goes through the same callback, so the
            // caller gets an AccountResponse with that code.
            renameCallback.onResponse(Integer.valueOf(135));
         } else {
            // The name goes onto the queue as a string, and the write result code reaches
            // RenameCallback.
            client.operationQueue.enqueue(new WriteOperation(characteristic, name, renameCallback));
         }
      } else {
         Object[] logArgs = new Object[]{name};
      }

   }

   /**
    * Accepts only non-empty strings of at most 28 UTF-8 bytes, counted in bytes rather than chars.
    * 28 ASCII chars pass; 15 two-byte chars (30 bytes) fail. name must not be null.
    */
   @Override
   public final boolean isSubscribed(String name) {
      boolean isSubscribed = !name.isEmpty();
      if(isSubscribed) {
         int length = 0;

         try {
            length = name.getBytes("UTF-8").length;
         } catch (UnsupportedEncodingException e) {
            Object[] logArgs = new Object[]{name};
            isSubscribed = false;
            return isSubscribed;
         }

         isSubscribed = length <= 28;
      }

      return isSubscribed;
   }

   /**
    * Turns an Integer result into the caller's form: 0 becomes null, and any other code becomes an
    * AccountResponse tagged "Rename".
    */
   static final class RenameCallback extends ResponseHandler {
      private final ResponseHandler<AccountResponse> callback;

      RenameCallback(ResponseHandler<AccountResponse> callback) {
         this.callback = callback;
      }

      @Override
      public final void onResponse(Object param) {
         // The response must be an Integer, or the cast throws.
         Integer code = (Integer)param;
         if(this.callback != null) {
            this.callback.onResponse(code.intValue() == 0?null:new AccountResponse("Rename", code.intValue()));
         }

      }
   }
}
