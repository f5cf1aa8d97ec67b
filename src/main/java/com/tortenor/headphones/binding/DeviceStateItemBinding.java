package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.ListItem;

/**
 * Binds a ListItem<Integer> textItem (id 15) and a Collapsible device (id 11) to one text view.
 * Text resource and padding come from the item, and the color comes from the device.
 */
public final class DeviceStateItemBinding extends DeviceStateBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout container;
    @androidx.annotation.NonNull
    private final android.widget.TextView valueText;
    // 0x1: textItem, 0x2: device, 0x4: initial bind
    private long mDirtyFlags = -1L;

    public DeviceStateItemBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DeviceStateItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.valueText = (android.widget.TextView) bindings[1];
        this.valueText.setTag(null);
        setRootTag(root);
        // invalidateAll() leaves only 0x4, which is part of both 0x5 and 0x6. The first pass therefore sets
        // text, padding, color and font.
        invalidateAll();
    }

    /**
     * This sets the textItem bit 0x1. Device changes reach the binding only through variable id
     * 11.
     */
    private boolean onStateChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setTextItem(@androidx.annotation.Nullable ListItem<Integer> textItem) {
        updateRegistration(0, textItem);
        this.textItem = textItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onStateChange(fieldId);
        }
        return false;
    }

    /**
     * Variable id 11 stores the device and sets bit 0x2, and id 15 goes to setTextItem. Any
     * other id returns false. A non-null value of the wrong type throws ClassCastException.
     */
    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (11 == variableId) {
            this.device = (Collapsible) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(11);
            super.requestRebind();
        }
        else if (15 == variableId) {
            setTextItem((ListItem<Integer>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The flags are copied and cleared under the lock, so bits set during the pass wait for the
     * next one.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Collapsible state = this.device;
        ListItem<java.lang.Integer> item = this.textItem;
        int valueTextColor = 0;
        int stateNull;

        // 0x6 is device (0x2) plus initial bind (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
            if (state == null) {
                stateNull = 1;
            } else {
                stateNull = 0;
            }
            // Bit 0x8 marks a non-null device, so isExpanded() below is called only on a present
            // object.
            if (stateNull != 0) {
                dirtyFlags |= 0x10L;
            } else {
                dirtyFlags |= 0x8L;
            }
        } else {
            stateNull = 0;
        }
        int labelRes;
        int topPaddingRes;
        // The text uses the item's label resource, not its value. A null item gives resource 0 and
        // padding 0.
        if ((dirtyFlags & 0x5L) != 0 && item != null) {
            labelRes = item.getLabelRes();
            topPaddingRes = item.getTopPaddingRes();
        } else {
            topPaddingRes = 0;
            labelRes = 0;
        }
        boolean stateExpanded;
        if ((dirtyFlags & 0x8L) != 0 && state != null) {
            stateExpanded = state.isExpanded();
        } else {
            stateExpanded = false;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A missing device is shown like an expanded one
            if (stateNull != 0) {
                stateExpanded = true;
            }
            dirtyFlags |= stateExpanded ? 0x40L : 0x20L;
            // An expanded or missing device gives c7, and a collapsed one gives c3.
            valueTextColor = stateExpanded ? getColorFromResource(valueText, R.color.c7) : getColorFromResource(valueText, R.color.c3);
        }
        if ((dirtyFlags & 0x5L) != 0 && item != null) {
                this.valueText.setText(labelRes);
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.valueText, topPaddingRes);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                this.valueText.setTextColor(valueTextColor);
        }
        // The font is set only on the initial pass.
        if ((dirtyFlags & 0x4L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setTextViewFont(this.valueText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
