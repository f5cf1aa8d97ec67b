/*
 * Declares the button and the collapsible state, label status and list item that a button row
 * binding reads, and leaves setItem to the subclass. The 1 passed to the superclass reserves one
 * observable slot, which a subclass uses to watch the item.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ListItem;

public abstract class ButtonBaseBinding extends ViewDataBinding {

    protected ButtonBaseBinding(DataBindingComponent bindingComponent, View root,
                                AppCompatButton button) {
        super(bindingComponent, root, 1);
        this.button = button;
    }

    public final AppCompatButton button;

    protected Collapsible state;

    protected Labeled status;

    protected ListItem item;

    public abstract void setItem (ListItem item);

}
