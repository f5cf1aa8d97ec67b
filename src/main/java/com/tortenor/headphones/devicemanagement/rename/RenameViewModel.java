/*
 * Holds the rename screen's state: the typed text, whether that text was accepted, and the last
 * name the device's Requestable feature accepted. Each text change is checked through
 * isValidName(); rejected input goes back to the last accepted name, and the outcome goes to a
 * ValidityListener. Name changes reported by the device become a data-binding property
 * notification.
 */
package com.tortenor.headphones.devicemanagement.rename;

import android.text.Editable;

import androidx.databinding.BaseObservable;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Requestable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class RenameViewModel extends BaseObservable implements PropertyChangeListener {

    /**
     * Null when the device lacks the feature; isValidName() is then always false, so no name is
     * ever accepted.
     */
    final Requestable renameFeature;
    final Device device;

    ValidityListener listener;
    /**
     * Latest text from onNameTextChanged(); null until the first change.
     */
    String pendingName;
    /**
     * True from each text change until that text is accepted.
     */
    boolean editing;
    /**
     * Most recent text isValidName() accepted; used to revert rejected input.
     */
    String lastValidName;

    RenameViewModel(Device device) {
        this.renameFeature = device.getFeature(Requestable.class);
        this.device = device;
        if (this.renameFeature != null) {
            this.renameFeature.registerAdapter(Requestable.class, null);
        }
    }

    public final void onNameTextChanged(Editable editable) {
        this.pendingName = editable.toString();
        this.editing = true;
        int length = editable.length();
        // Empty text only records the change and leaves validity as it was.
        if (length > 0) {
            // Any non-empty text first clears the invalid state, even if it is then rejected.
            notifyValidity(true);
            String pendingName = editable.toString();
            if (isValidName(pendingName)) {
                this.editing = false;
                this.lastValidName = pendingName;
                return;
            }
            // With nothing accepted yet, rejected text stays in the field and editing stays true.
            if (this.lastValidName == null) {
                return;
            }
            // Revert the rejected input to the last accepted name.
            // Edits the field's text in place: with lastValidName "Room", typing "Room!" and being
            // rejected shows "Room" again.
            editable.replace(0, length, this.lastValidName);
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("name")) {
            // Forwards only "name" changes, as binding property id 7.
            notifyPropertyChanged(7);
        }
    }

    public final String getDeviceName() {
        // Returns the Described feature's getSerial() value, or an empty string when the device
        // has no such feature.
        if (this.device.hasFeature(Described.class)) {
            return this.device.getFeature(Described.class)
                    .getSerial();
        }
        return "";
    }

    final boolean isValidName(String str) {
        return this.renameFeature != null && this.renameFeature.isSubscribed(str);
    }

    final void notifyValidity(boolean valid) {
        // The fragment sets a listener only from onResume() to onPause(), so validity changes
        // outside that window are dropped.
        if (this.listener != null) {
            this.listener.onValidityChanged(valid);
        }
    }

    interface ValidityListener {
        void onValidityChanged(boolean validity);
    }
}
