/*
 * Holds the ListItem a section row binds and leaves setItem to the subclass; the 1 passed to the
 * superclass reserves one observable slot for the item.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ListItem;

public abstract class SectionBaseBinding extends ViewDataBinding {

    protected SectionBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
    }

    protected ListItem item;

    public abstract void setItem (ListItem item);

}
