/*
 * Abstract binding for the firmware details layout. It holds one ReleaseNotesBinding variable,
 * which the subclass observes in its single slot and renders.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.devicedetails.firmware.ReleaseNotesBinding;

public abstract class DeviceDetailsBinding extends ViewDataBinding {
    protected ReleaseNotesBinding mDeviceDetails;

    protected DeviceDetailsBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root) {
        super(_bindingComponent, _root, 1);
    }

    public abstract void setDeviceDetails(ReleaseNotesBinding deviceDetails);
}
