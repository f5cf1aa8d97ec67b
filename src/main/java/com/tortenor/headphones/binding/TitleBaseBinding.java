/*
 * Declares the container and label of a title row together with a Collapsible state and a ListItem
 * of String that a subclass binds, leaving setItem to that subclass. The 1 passed to the
 * superclass reserves one observable slot for the item.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.ListItem;

public abstract class TitleBaseBinding extends ViewDataBinding {

    protected TitleBaseBinding(DataBindingComponent bindingComponent, View root,
                               RelativeLayout container,
                               TextView label) {
        super(bindingComponent, root, 1);
        this.container = container;
        this.label = label;
    }

    public final RelativeLayout container;

    public final TextView label;

    protected Collapsible state;

    protected ListItem<String> item;

    public abstract void setItem (ListItem<String> item);

}
