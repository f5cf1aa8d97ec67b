/*
 * Abstract base for a binding that shows a raw ListItem label in a labelView text view. It
 * declares one observable slot, and each subclass implements setLabel.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ListItem;

public abstract class TextLabelBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView labelView;
    // variables
    protected ListItem label;
    public abstract void setLabel(@androidx.annotation.Nullable ListItem label);
    protected TextLabelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.TextView labelView) {
        super(bindingComponent, root, 1);
        this.labelView = labelView;
    }
}
