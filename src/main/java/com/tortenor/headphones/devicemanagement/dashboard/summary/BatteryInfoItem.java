/*
 * Backs the device summary row: battery level, marketing name, serial and a badge. At
 * construction, three features of the device each get an adapter. Labeled sets whether the
 * device's address is registered in the preferences. Identified marks the item update-ready once
 * the firmware check passes and attaches this item as a listener to its feature. Versioned
 * supplies a battery level. Later levels arrive as "batteryLevel" events between startListening
 * and stopListening, and stopListening also detaches the firmware listener. The badge derives from
 * the update-ready and registered flags, and the level getters need a level to have arrived first.
 */
package com.tortenor.headphones.devicemanagement.dashboard.summary;

import android.view.View;

import com.common.core.callback.ErrorHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.capability.Versioned;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.DeviceSummaryItem;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

public final class BatteryInfoItem extends InfoItem<String>
        implements DeviceSummaryItem, ValueFeature.ValueListener,
        PropertyChangeListener {

    public final Identified identified;
    private final Versioned batteryModel;
    private final Described deviceInfo;

    private final String deviceName;

    /**
     * Set once a level arrives from either source and never cleared; hasValue returns it.
     */
    private boolean levelKnown;
    /**
     * Stays null until the first level is stored. isBatteryLow, getScale, getLabelRes and getValue
     * unbox it, so they should only be used once hasValue() is true.
     */
    private Integer batteryLevel;
    private boolean registered;
    public boolean updateReady;
    /**
     * Stays null until the firmware check passes, which is why stopListening checks it before
     * detaching.
     */
    public DeviceFeature firmwareDriver;

    public BatteryInfoItem(Device device, FirmwareInfo firmwareInfo, SharedPreferencesHelper preferences, File
            pdbFilesDir) {

        deviceName = firmwareInfo.getMarketingName();

        deviceInfo = device.getFeature(Described.class);

        Labeled label = device.getFeature(Labeled.class);
        if (label != null) {
            label.registerAdapter(Labeled.class, new ErrorHandler() {
                @Override
                public final void onResult(Object source, Object arg) {
                    Labeled labeled = (Labeled) source;
                    // Recomputed on every callback from the current address, so the flag can
                    // return to false.
                    registered = preferences.isRegisteredDevice(labeled.getAddress());
                    // Uses id 6, the same id the update-ready path sends, since both flags feed
                    // getBadgeCount.
                    notifyPropertyChanged(6);
                }
            });
        }

        identified = device.getFeature(Identified.class);
        if (identified != null) {
            identified.registerAdapter(Identified.class, new ErrorHandler() {
                @Override
                public final void onResult(Object source, Object arg) {
                    // Nothing changes until the firmware check passes. Only then is the item
                    // marked update-ready and the listener attached to the feature. stopListening
                    // detaches it again.
                    if (firmwareInfo.ensureFirmwareReady(device, pdbFilesDir)) {
                        updateReady = true;
                        notifyPropertyChanged(6);
                        notifyPropertyChanged(4);
                        firmwareDriver = identified.getFeature();
                        firmwareDriver.addListener(BatteryInfoItem.this);
                    }
                }
            });
        }

        batteryModel = device.getFeature(Versioned.class);
        if (batteryModel != null) {
            batteryModel.registerAdapter(Versioned.class, new ErrorHandler() {
                @Override
                public final void onResult(Object source, Object arg) {
                    Versioned versioned = (Versioned) source;
                    // The flag is set before the level is stored so that hasValue already returns
                    // true when setBatteryLevel notifies.
                    markLevelReceived();
                    setBatteryLevel(versioned.getVersion());
                }
            });
        }
    }

    private void setBatteryLevel(int level) {
        batteryLevel = level;
        // Every stored level triggers notifyChange, even when it equals the previous one.
        notifyChange();
    }

    private void markLevelReceived() {
        // The guard makes repeat calls no-ops; once true, the flag stays true.
        if (!levelKnown) levelKnown = true;
    }

    @Override
    public int getBadgeVisibility() {
        // getBadgeCount yields "0", "1" or "2". "0" occurs only when the item is not update-ready and the
        // registered flag is set.
        if (getBadgeCount().equals("0")) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    @Override
    public String getModel() {
        // Appends a space and a bullet to the name; for example, "Model" gives "Model •".
        return String.format("%s \u2022", deviceName);
    }

    @Override
    public String getSerial() {
        return deviceInfo.getSerial();
    }

    @Override
    public Boolean isBatteryLow() {
        // The threshold is inclusive: 15 counts as low, 16 does not.
        return batteryLevel <= 15;
    }

    @Override
    public String getBadgeCount() {
        // Example: update-ready and not registered gives 1 + 1 = "2". Not ready and registered gives
        // "0".
        int r = updateReady ? 1 : 0;
        if (!registered) r++;
        return String.valueOf(r);
    }

    @Override
    public float getScale() {
        // Maps a percentage to a fraction from 0 to 1; for example, 80 gives 0.8f.
        return batteryLevel / 100f;
    }

    @Override
    public int getLabelRes() {
        // Returns the raw level number itself, not a resource id.
        return batteryLevel;
    }

    @Override
    public String getMarketingName() {
        return deviceName;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_info_device_summary;
    }

    @Override
    public int getTopPaddingRes() {
        return 0;
    }

    @Override
    public boolean hasValue() {
        return levelKnown;
    }

    @Override
    public String getValue() {
        // Example: level 80 gives "80%"; the default locale affects only how the digits are
        // written.
        return String.format(Locale.getDefault(), "%d%%", batteryLevel);
    }

    @Override
    public void startListening() {
        subscribe(batteryModel, "batteryLevel", this);
    }

    @Override
    public void stopListening() {
        unsubscribe(batteryModel, "batteryLevel", this);
        // The firmware listener exists only if the firmware check passed, so it is removed only
        // when present.
        if (firmwareDriver != null) firmwareDriver.removeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "batteryLevel":
                markLevelReceived();
                // The event value is unboxed into an int, so a null value throws
                // NullPointerException after levelKnown has already been set.
                setBatteryLevel((Integer) evt.getNewValue());
                break;
        }
    }

    @Override
    public void onError(DeviceFeature parent, AccountResponse transactionState) {
    }

    @Override
    public void onFailed(DeviceFeature parent, AccountResponse transactionState) {
    }

    @Override
    public void onCancelled(DeviceFeature parent) {
        // Among the listener callbacks, only a cancellation causes a refresh; the others have
        // empty bodies.
        notifyChange();
    }

    @Override
    public void onValueSet(int configId) {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onStateSet(int state) {
    }

    @Override
    public void onDetached(DeviceFeature parent) {
    }

    @Override
    public void onReset() {
    }
}
