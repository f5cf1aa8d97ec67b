/*
 * Holds the dashboard's ordered item list and keeps it in step with the device. The list is a
 * summary, a small title, an environment filter, then either a disabled message or the noise
 * cancelling controls. Named property listeners on DeviceConfig and Described post changes to the
 * main-thread handler, where handlePropertyChange rebuilds the list and pushes it to the listener
 * through notifyListChanged. Lifecycle annotations tie startListeners to ON_START and
 * stopListeners to ON_DESTROY. The constructor also subscribes through FirebaseManager to a topic
 * for the device's marketing name and, through FirmwareVersionListener, to one for its current
 * firmware version.
 */
package com.tortenor.headphones.devicemanagement.dashboard;

import android.os.Handler;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.device.DeviceBase;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.dashboard.summary.BatteryInfoItem;
import com.tortenor.headphones.devicemanagement.dashboard.anc.AncProfileTextItem;
import com.tortenor.headphones.devicemanagement.dashboard.anc.EnvironmentFilterItem;
import com.tortenor.headphones.devicemanagement.dashboard.anc.ListeningModeItem;
import com.tortenor.headphones.devicemanagement.dashboard.slider.StatusItem;
import com.tortenor.headphones.devicemanagement.info.ItemsModel;
import com.tortenor.headphones.devicemanagement.info.SmallTitleItem;
import com.tortenor.headphones.devicemanagement.info.TextItem;
import com.tortenor.headphones.devicemanagement.info.TitleItem;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Set;

public class DashboardListViewModel extends ItemsModel implements LifecycleObserver, PropertyChangeListener {

    /**
     * Always at index 0; the fragment's firmware receiver also updates it directly.
     */
    final BatteryInfoItem summaryItem;
    final FirmwareInfo firmwareInfo;
    /**
     * Read by the fragment for the one-time dialog flag.
     */
    final SharedPreferencesHelper preferencesHelper;
    private final TextItem passThroughTextItem;
    /**
     * Shown at index 3 whenever noise cancelling is off. The five control items below are created
     * once and are only added or removed, never rebuilt.
     */
    private final TextItem disabledAncItem;
    private final ListeningModeItem ancControlsItem;
    private final TitleItem passThroughTitleItem;
    private final AncProfileTextItem noiseCancelItem;
    private final StatusItem statusItem;

    /* Monitor the changes to anc device state */
    private final DeviceConfig ancStateProvider;
    private final Described nameProvider;

    /**
     * Main-looper handler from the fragment; property changes are run on it, one message per
     * property name.
     */
    private final Handler handler;

    DashboardListViewModel(Device thisDevice,
                           ItemsModel.ItemsListener listener,
                           FirmwareInfo info,
                           Handler handler,
                           SharedPreferencesHelper preferencesHelper,
                           FirebaseManager firebase,
                           File firmwareFolder) {
        super(listener, thisDevice);
        this.handler = handler;
        this.firmwareInfo = info;
        this.preferencesHelper = preferencesHelper;

        /* Create items */
        summaryItem = new BatteryInfoItem(thisDevice, info, preferencesHelper, firmwareFolder);
        // Order matters here. The summary item, small title and environment filter fill indices 0
        // to 2, and the disabled branch of handlePropertyChange keeps exactly those three.
        items.add(summaryItem);
        items.add(new SmallTitleItem());
        items.add(new EnvironmentFilterItem(thisDevice, firebase, info));
        // The initial list has four items, ending with this message; the controls appear only
        // after onReady or an ancEnabled event of true.
        disabledAncItem = new TextItem(R.string.HPN_002_16);
        items.add(disabledAncItem);
        ancControlsItem = new ListeningModeItem(thisDevice, info, firebase);
        noiseCancelItem = new AncProfileTextItem(thisDevice);
        passThroughTitleItem = new TitleItem(R.string.HPN_002_08, false);
        passThroughTextItem = new TextItem(R.string.HPN_002_12);
        statusItem = new StatusItem(thisDevice);

        /* Monitor the changes to anc device state */
        ancStateProvider = device.getFeature(DeviceConfig.class);
        nameProvider = thisDevice.getFeature(Described.class);

        /* Refresh the list whenever the label feature reports back. */
        Labeled labelProvider = thisDevice.getFeature(Labeled.class);
        if (labelProvider != null) {
            labelProvider.registerAdapter(Labeled.class, new ErrorHandler() {
                @Override
                public final void onResult(Object e, Object l) {
                    // Every result from the label feature calls refresh(true).
                    refresh(true);
                }
            });
        }

        /* Register for firmware update notifications. */
        String firmwareSpecifier = info.getMarketingName();
        firebase.subscribeToTopic(firmwareSpecifier);
        Identified identifyProvider = device.getFeature(Identified.class);
        if (identifyProvider != null) {
            identifyProvider.registerAdapter(Identified.class, new FirmwareVersionListener(
                    identifyProvider,
                    firmwareSpecifier,
                    firebase,
                    preferencesHelper));
        }
    }

    @Override
    public final void setLoaded(final boolean ready) {
        super.setLoaded(ready);
        /* If loading feature with listener previously, clear listener. */
        if (ready) {
            Toggleable toggleProvider = device.getFeature(Toggleable.class);
            if (toggleProvider != null) {
                toggleProvider.registerAdapter(Toggleable.class, null);
            }
            Identified identifyProvider = device.getFeature(Identified.class);
            if (identifyProvider != null) {
                identifyProvider.registerAdapter(Identified.class, null);
            }
            Labeled labelProvider = device.getFeature(Labeled.class);
            if (labelProvider != null) {
                labelProvider.registerAdapter(Labeled.class, null);
            }
        }
    }

    @Override
    public final void onReady() {
        // Without the DeviceConfig feature nothing is registered. When present it must be a
        // DeviceBase; any other type throws here.
        if (ancStateProvider == null) {
            return;
        }
        DeviceBase deviceBase = (DeviceBase) ancStateProvider;
        deviceBase.isLoaded();
        deviceBase.registerAdapter(DeviceConfig.class, new ErrorHandler() {
            @Override
            public final void onResult(Object data, Object error) {
                // On a muted result the controls replace the disabled message, and ItemsModel's
                // own startListeners is called, not this class's override, so the named listeners
                // are not added here.
                if (((DeviceConfig) data).isMuted()) {
                    showAncControls();
                    DashboardListViewModel.super.startListeners();
                }
            }
        });
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Dropping pending work of the same property name means a burst of its changes is handled
        // once, for the last event only. A pending event of the other property name is kept.
        String name = event.getPropertyName().intern();
        // Interning makes every event with the same name share one string object, which the
        // handler then matches as the token.
        handler.removeCallbacksAndMessages(name);
        // Posting at the current uptime queues the work to run as soon as the main looper reaches
        // it.
        handler.postAtTime(() -> handlePropertyChange(event), name, SystemClock.uptimeMillis());
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void startListeners() {
        super.startListeners();
        if (ancStateProvider != null) {
            // These property names must match the ones tested in handlePropertyChange, or the
            // changes go unhandled. Removed first, so each start registers this model once.
            ancStateProvider.removeNamedListener("ancEnabled", this);
            ancStateProvider.addNamedListener("ancEnabled", this);
        }
        if (nameProvider != null) {
            nameProvider.removeNamedListener("name", this);
            nameProvider.addNamedListener("name", this);
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stopListeners() {
        // As a lifecycle call it runs at ON_DESTROY only; handlePropertyChange also calls it
        // around each list rebuild.
        super.stopListeners();
        if (ancStateProvider != null) {
            ancStateProvider.removeNamedListener("ancEnabled", this);
        }
        if (nameProvider != null) {
            nameProvider.removeNamedListener("name", this);
        }
    }

    private void handlePropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("ancEnabled")) {
            // Listeners are dropped during the rebuild and added back afterwards. The new value
            // must be a Boolean, as a null or any other type fails the cast.
            stopListeners();
            if ((boolean) event.getNewValue()) {
                /* Show the anc controls. */
                showAncControls();
            } else {
                /* We stop showing the Active noise cancelling view and show a disabled anc message.*/
                items.subList(3, items.size()).clear();
                items.add(disabledAncItem);
                notifyListChanged();
            }
            startListeners();
            // refresh(true) follows every ancEnabled change, whether on or off.
            refresh(true);
        } else if (event.getPropertyName().equals("name")) {
            /* Data binding property id of the summary item. */
            summaryItem.notifyPropertyChanged(7);
            notifyListChanged();
        }
    }

    /**
     * Removes the disabled message and appends each missing control in a fixed order. The contains
     * checks make repeated calls leave the list unchanged, so the initial 4 items become 8 and
     * stay 8.
     */
    private void showAncControls() {

        /* Add the active noise cancelling stuff again if it isn't present. */
        items.remove(disabledAncItem);
        if (!items.contains(ancControlsItem)) {
            items.add(ancControlsItem);
        }
        if (!items.contains(noiseCancelItem)) {
            items.add(noiseCancelItem);
        }
        if (!items.contains(passThroughTitleItem)) {
            items.add(passThroughTitleItem);
        }
        if (!items.contains(passThroughTextItem)) {
            items.add(passThroughTextItem);
        }
        if (!items.contains(statusItem)) {
            items.add(statusItem);
        }
        notifyListChanged();
    }

    private void notifyListChanged() {
        // Passes the live items list itself, so the listener receives the same object every time.
        listener.onItemsChanged(items);
    }

    /**
     * Adapter for the Identified feature: it subscribes to a topic for the device's current
     * firmware version and records that version as notified.
     */
    static final class FirmwareVersionListener implements ErrorHandler {

        private final Identified versionProvider;
        private final String devicePrefix;
        private final FirebaseManager firebase;
        private final SharedPreferencesHelper preferences;

        FirmwareVersionListener(
                Identified versionProvider,
                String devicePrefix,
                FirebaseManager firebase,
                SharedPreferencesHelper preferences) {
            this.versionProvider = versionProvider;
            this.devicePrefix = devicePrefix;
            this.firebase = firebase;
            this.preferences = preferences;
        }

        @Override
        public final void onResult(Object result, Object error) {
            String firmwareVersion = versionProvider.getTitle();
            // The topic is the marketing name, an underscore and the version: a name X with
            // version 2.1 gives X_2.1.
            String topic = devicePrefix + "_" + firmwareVersion;
            firebase.subscribeToTopic(topic);

            // Stored under the notified-versions key, with Set given as the value type.
            preferences.putValue(
                    "com.tortenor.headphones.NOTIFIED_FIRMWARE_VERSIONS",
                    firmwareVersion,
                    Set.class);
        }
    }
}
