/*
 * Holds the icon and the relative layout container of an actionable row, plus the status and
 * ActionableItem a subclass binds, and leaves setItem to the subclass. The 1 passed to the
 * superclass reserves one observable slot for watching the item.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ActionableItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;

public abstract class ItemBaseBinding extends ViewDataBinding {

    protected ItemBaseBinding(DataBindingComponent bindingComponent, View root,
                              ImageView icon,
                              RelativeLayout container) {
        super(bindingComponent, root, 1);
        this.icon = icon;
        this.container = container;
    }

    public final ImageView icon;

    public final RelativeLayout container;

    protected Labeled status;

    protected ActionableItem item;

    public abstract void setItem (ActionableItem item);

}
