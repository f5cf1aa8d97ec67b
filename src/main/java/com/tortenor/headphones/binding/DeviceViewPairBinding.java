/*
 * Abstract base for a binding that shows a TitleItem device through a title text view and a
 * divider view. It passes one observable slot to ViewDataBinding, and each subclass supplies
 * setDevice and the rebind logic.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.TitleItem;

public abstract class DeviceViewPairBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView titleView;
    @androidx.annotation.NonNull
    public final View divider;
    // variables
    protected TitleItem device;
    public abstract void setDevice(@androidx.annotation.Nullable TitleItem device);
    protected DeviceViewPairBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.TextView titleView, View divider) {
        super(bindingComponent, root, 1);
        this.titleView = titleView;
        this.divider = divider;
    }
}
