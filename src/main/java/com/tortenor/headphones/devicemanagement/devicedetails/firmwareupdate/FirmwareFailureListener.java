/*
 * Listens to a firmware value feature and records failures in preferences. On an error or failure
 * it detaches itself from the controller and stores the device and version as a failed firmware
 * install through the preferences helper. A cancel only detaches it and records nothing. The other
 * callbacks are ignored, so the listener stays registered through them.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.common.core.error.AccountResponse;

public final class FirmwareFailureListener implements ValueFeature.ValueListener {
    private final ValueFeature controller;
    private final SharedPreferencesHelper preferencesHelper;
    private final Device device;
    private final String version;

    public FirmwareFailureListener(
            ValueFeature controller,
            SharedPreferencesHelper preferencesHelper,
            Device device,
            String version
    ) {
        this.controller = controller;
        this.preferencesHelper = preferencesHelper;
        this.device = device;
        this.version = version;
    }

    /**
     * Shared by onError and onFailed. Removing the listener first stops later callbacks from the
     * same controller reaching this instance before the failed device and version are stored.
     */
    private void reportFailure() {
        controller.removeListener(this);
        preferencesHelper.addFailedFirmwareDevice(device, version);
    }

    @Override
    public void onCancelled(DeviceFeature deviceFeature) {
        // A cancel detaches the listener without storing the device as failed.
        controller.removeListener(this);
    }

    @Override
    public void onError(DeviceFeature deviceFeature, AccountResponse response) {
        reportFailure();
    }

    @Override
    public void onFailed(
            DeviceFeature deviceFeature,
            AccountResponse response
    ) {
        reportFailure();
    }

    @Override
    public void onDetached(DeviceFeature deviceFeature) {

    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStateSet(int i) {

    }

    @Override
    public void onValueSet(int i) {

    }
}
