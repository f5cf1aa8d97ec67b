/*
 * Holds no state and reacts only to the feature passed into each callback. On a cancel, error or
 * failure it removes itself from that feature. On detach it restarts the feature through start.
 * Because it stores nothing, one instance can be registered on several features.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate;

import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.common.core.error.AccountResponse;

public final class IdleFirmwareListener implements ValueFeature.ValueListener {
    @Override
    public void onCancelled(DeviceFeature deviceFeature) {
        deviceFeature.removeListener(this);
    }

    @Override
    public void onError(DeviceFeature deviceFeature, AccountResponse response) {
        deviceFeature.removeListener(this);
    }

    @Override
    public void onFailed(DeviceFeature deviceFeature, AccountResponse response) {
        deviceFeature.removeListener(this);
    }

    /**
     * The cast assumes the detached feature is a ValueFeature. Any other DeviceFeature here throws
     * ClassCastException.
     */
    @Override
    public void onDetached(DeviceFeature deviceFeature) {
        ((ValueFeature) deviceFeature).start();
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
