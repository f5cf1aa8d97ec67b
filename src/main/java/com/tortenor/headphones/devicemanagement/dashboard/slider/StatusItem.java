/*
 * Shows the device's passthrough level as a read-only seekbar info item. The constructor seeds the
 * cached level from the config's maximum level through an adapter. startListening subscribes to
 * three named device properties. Each change event may update the cached level and then schedules
 * a debounced refresh on the main looper. stopListening removes both the subscriptions and any
 * queued refresh.
 */
package com.tortenor.headphones.devicemanagement.dashboard.slider;

import android.os.Handler;
import android.os.Looper;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class StatusItem extends InfoItem implements SelectableItem, PropertyChangeListener {

    private final DeviceConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until the adapter fires or an ancPassthroughLevel event arrives, and getValue
     * returns it unchanged, so callers can receive null.
     */
    private Integer passthroughLevel;

    public StatusItem(Device device) {
        config = device.getFeature(DeviceConfig.class);
        if (config != null) {
            // When the adapter fires, it stores the config's maximum level as the cached value.
            config.registerAdapter(DeviceConfig.class, (conf, old) -> {
                passthroughLevel = ((DeviceConfig) conf).getMaxLevel();
                notifyPropertyChanged(18);
            });
        }
    }

    private final void refreshLevel() {
        notifyPropertyChanged(0);
    }

    @Override
    public final void setValue(Object value) {
        // Unboxing the value throws ClassCastException for a non-Integer and NullPointerException
        // for null.
        config.setBalance(((Integer) value).intValue());
    }

    @Override
    public final int getSelectedIndex() {
        // Falls back to index 0 when the device has no DeviceConfig feature.
        return config == null ? 0 : config.getCurrentLevel();
    }

    @Override
    public final int[] getValues() {
        // Returns three string resource ids rather than numeric levels.
        return new int[]{R.string.HPN_002_09, R.string.HPN_002_10, R.string.HPN_002_11};
    }

    @Override
    public final int[] getLabels() {
        return new int[0];
    }

    @Override
    public final int[] getIcons() {
        return new int[0];
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final Object[] getOptions() {
        return new Integer[0];
    }

    @Override
    public final int getLabelRes() {
        return 0;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_seekbar;
    }

    @Override
    public final void startListening() {
        DeviceBase devConfig = (DeviceBase) config;
        String[] keys = new String[3];
        keys[0] = "ancPassthroughLevel";
        keys[1] = "activeANCProfile";
        keys[2] = "defaultANCPassthroughLevel";

        // The listening flag makes repeated calls add the listeners only once, until stopListening
        // clears it.
        if (!listening && devConfig != null) {
            for (String value : keys) {
                devConfig.addNamedListener(value, this);
            }
            listening = true;
        }
    }

    @Override
    public final void stopListening() {
        DeviceBase devConfig = (DeviceBase) config;
        String[] keys = new String[3];
        keys[0] = "ancPassthroughLevel";
        keys[1] = "activeANCProfile";
        keys[2] = "defaultANCPassthroughLevel";

        if (listening) {
            for (String value : keys) {
                devConfig.removeNamedListener(value, this);
            }
            listening = false;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Removes any refresh still queued by propertyChange, so none runs after listening
            // stops.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_voice_passthrough_slider_top_padding;
    }

    @Override
    public final Object getValue() {
        return passthroughLevel;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Only the level key updates the cached value. activeANCProfile and
        // defaultANCPassthroughLevel events just trigger the refresh.
        if (event.getPropertyName().equals("ancPassthroughLevel")) {
            passthroughLevel = (Integer) event.getNewValue();
        }
        if (handler == null) {
            notifyPropertyChanged(0);
        } else {
            // Debounces refreshes so rapid changes only trigger one update.
            handler.removeCallbacksAndMessages(null);
            // Each event cancels the previous post. For example, events at 0, 100 and 200 ms
            // produce a single refreshLevel call at 450 ms.
            handler.postDelayed(() -> refreshLevel(), 250);
        }
    }
}
