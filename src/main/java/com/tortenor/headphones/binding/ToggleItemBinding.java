/*
 * Base for a toggle row binding. It exposes the title and switch as public final fields and keeps
 * the bound ToggleItem, Collapsible and Labeled in protected fields. The concrete subclass assigns
 * these in its setters and reads them in executeBindings().
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ToggleItem;

public abstract class ToggleItemBinding extends ViewDataBinding {

    public final TextView title;
    public final SwitchCompat toggle;
    protected ToggleItem item;
    protected Collapsible collapsible;
    protected Labeled labeled;

    protected ToggleItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , TextView title
            , SwitchCompat toggle
    ) {
        // The 1 matches the single local field id 0 that the concrete binding handles in onFieldChange(int,
        // Object, int).
        super(bindingComponent, root, 1);
        this.title = title;
        this.toggle = toggle;
    }

    /**
     * ItemInfoToggleBinding implements this by registering the item under local field 0 and
     * marking it dirty.
     */
    public abstract void setToggleItem(ToggleItem item);
}
