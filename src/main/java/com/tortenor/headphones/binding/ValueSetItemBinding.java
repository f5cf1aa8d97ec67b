/*
 * Base for a selectable value row. It exposes the radio button view and its container as public
 * final fields, and keeps the SelectableItem and Labeled in protected fields that the subclass
 * sets and reads when binding.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.customviews.RadioButtonView;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;

public abstract class ValueSetItemBinding extends ViewDataBinding {
    public final RadioButtonView radioButtonView;
    public final LinearLayout container;
    protected SelectableItem selectableItem;
    protected Labeled labeled;

    protected ValueSetItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , RadioButtonView radioButtonView
            , LinearLayout container
    ) {
        // One local field, id 0, used for the observed SelectableItem.
        super(bindingComponent, root, 1);
        this.radioButtonView = radioButtonView;
        this.container = container;
    }

    public abstract void setSelectableItem(SelectableItem item);
}
