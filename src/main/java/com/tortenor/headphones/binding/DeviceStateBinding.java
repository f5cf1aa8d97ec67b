package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.ListItem;

/**
 * Base for bindings that show a ListItem<Integer> textItem whose color follows a Collapsible
 * device. The device has no setter here, and the subclass sets it through variable id 11.
 */
public abstract class DeviceStateBinding extends ViewDataBinding {
    // variables
    protected Collapsible device;
    protected ListItem<Integer> textItem;
    public abstract void setTextItem(@androidx.annotation.Nullable ListItem<Integer> textItem);
    protected DeviceStateBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
    }
}
