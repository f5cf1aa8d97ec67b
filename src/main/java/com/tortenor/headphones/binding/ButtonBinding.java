/*
 * Binds a list row holding one button in a linear layout to three inputs: a Collapsible state, a
 * Labeled status and a ListItem. Setters record which input changed as a dirty bit and request a
 * rebind; executeBindings later copies and clears the bits and updates only the view properties
 * tied to the changed inputs. The expanded state decides enabled, text color and background, the
 * status gives the content description, and the item gives the button text and the container's top
 * padding.
 */
package com.tortenor.headphones.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class ButtonBinding extends ButtonBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    /**
     * Bits: 0x1 item, 0x2 state, 0x4 status, 0x8 full rebind; every mask in executeBindings
     * includes 0x8, so invalidateAll refreshes every property.
     */
    private long dirtyFlags = -1;

    public ButtonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ButtonBinding(DataBindingComponent bindingComponent, View root,
                          Object[] bindings) {
        super(bindingComponent, root, (AppCompatButton) bindings[1]);
        this.button.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 11, 14 and 15 select state, status and item; any other id returns false so the
        // caller knows this binding did not take it.
        if (11 == variableId) {
            state = (Collapsible) variable;
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(11);
            super.requestRebind();
        } else if (14 == variableId) {
            status = (Labeled) variable;
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        } else if (15 == variableId) {
            setItem((ListItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * updateRegistration swaps the object watched in observable slot 0 before the field is
     * assigned, so change notices from the new item reach onFieldChange and the old item's notices
     * no longer do.
     */
    @Override
    public final void setItem(ListItem item) {
        // Start observing the new item
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    // Change notification from an observed field; only local field 0 is observed
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return markDirtyFlag(fieldId);
        }
        return false;
    }

    /**
     * Field id 0, which the data binding library sends when the whole observed object reports a
     * change, marks the item dirty; notices for single properties return false.
     */
    private boolean markDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Flags are copied and cleared under the lock so a change arriving mid-bind sets fresh
        // bits for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Collapsible state = this.state;
        int textColor = 0;
        Labeled status = this.status;
        android.graphics.drawable.Drawable buttonBackground = null;
        boolean isExpanded = false;
        ListItem item = this.item;

        int statusDescription = 0;
        int itemLabelRes = 0;
        int itemTopPaddingRes = 0;
        // A null state counts as collapsed: isExpanded stays false, so the button is disabled,
        // colored c3 and given the disabled rounded background.
        if ((dirtyFlags & 0xaL) != 0) {
            if (state != null) {
                isExpanded = state.isExpanded();
            }
            if ((dirtyFlags & 0xaL) != 0) {
                if (isExpanded) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
            }
            textColor = isExpanded ? getColorFromResource(this.button, R.color.c8) : getColorFromResource(this.button, R.color.c3);
            buttonBackground = isExpanded ? getDrawableFromResource(this.button, R.drawable.button_rounded) : getDrawableFromResource(this.button, R.drawable.button_rounded_disabled);
        }
        // For example a status-only change leaves 0x4: 0x4 & 0xa and 0x4 & 0x9 are 0 while 0x4 &
        // 0xc is not, so only the content description is rewritten.
        if ((dirtyFlags & 0xcL) != 0) {
            if (status != null) {
                statusDescription = status.getDescriptionRes();
            }
        }
        // With a null item the label and padding resources stay 0 and are still passed on below.
        if ((dirtyFlags & 0x9L) != 0) {
            if (item != null) {
                itemLabelRes = item.getLabelRes();
                itemTopPaddingRes = item.getTopPaddingRes();
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            ViewBindingAdapter.setBackground(this.button, buttonBackground);
            this.button.setEnabled(isExpanded);
            this.button.setTextColor(textColor);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.button.setText(itemLabelRes);
            ViewUtils.setPaddingFromDimen(this.container, itemTopPaddingRes);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewUtils.setContentDescriptionRes(this.button, statusDescription);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            ViewUtils.setTextViewFont(this.button, "Helvetica");
        }
    }

}
