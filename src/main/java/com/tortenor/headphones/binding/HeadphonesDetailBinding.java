/*
 * Binds a ListItem<String> item (id 15) and a Collapsible state (id 11) to a detail row made of a
 * container, a label and a value text view. The item supplies the label's string, the value view's
 * text resource, the container's top padding and a content description built from the title
 * resource. The state picks the color of both text views. Item changes come through setItem or
 * through the item notifying slot 0, while state changes come only through setVariable.
 * executeBindings() applies the work for whichever bits are set, and it sets the font only when
 * the initial-bind bit is present.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.ListItem;

public final class HeadphonesDetailBinding extends TitleBaseBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.TextView valueText;
    // 0x1: item, 0x2: state, 0x4: initial bind
    private long mDirtyFlags = -1L;

    public HeadphonesDetailBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings looks up three views. Index 0 becomes the container, 1 the value text and 2
        // the label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private HeadphonesDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.container.setTag(null);
        this.label.setTag(null);
        this.valueText = (android.widget.TextView) bindings[1];
        this.valueText.setTag(null);
        setRootTag(root);
        // invalidateAll() replaces the -1 start value with the initial-bind bit 0x4 alone. Every mask in executeBindings()
        // includes 0x4, so the first pass applies text, colors, padding and font.
        invalidateAll();
    }

    /**
     * Only field id 0 sets the item bit. The state is never registered as observable, so changes
     * inside it are not seen until setVariable is called again with id 11.
     */
    private boolean onDetailChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * setVariable(int, Object) also reaches this setter for variable id 15. Bit 0x1 makes the next executeBindings() pass
     * reapply text, content description and padding.
     */
    @Override
    public final void setItem(@androidx.annotation.Nullable ListItem<java.lang.String> Item) {
        updateRegistration(0, Item);
        this.item = Item;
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
                return onDetailChange(fieldId);
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Id 11 stores the state without registering it, sets 0x2 and requests a rebind. A
        // non-null value of another type throws ClassCastException.
        if (11 == variableId) {
            this.state = (Collapsible) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(11);
            super.requestRebind();
        }
        else if (15 == variableId) {
            setItem((ListItem<java.lang.String>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Collapsible state = this.state;
        ListItem<java.lang.String> item = this.item;
        int labelColor = 0;
        int stateNull;

        // On a state or initial pass, bit 0x8 records a non-null state and bit 0x10 a null one.
        // The 0x8 bit is what allows isExpanded() to be read below.
        if ((dirtyFlags & 0x6L) != 0) {
            if (state == null) {
                stateNull = 1;
            } else {
                stateNull = 0;
            }
            if (stateNull != 0) {
                dirtyFlags |= 0x10L;
            } else {
                dirtyFlags |= 0x8L;
            }
        } else {
            stateNull = 0;
        }
        java.lang.String itemValue = null;
        int titleRes;
        java.lang.String containerDescription;
        int topPaddingRes;
        // This block runs on an item change or the initial bind. For an item with value "Left" and
        // title resource R, the label later shows "Left", the value view shows R's text, and the
        // container description is the section format filled with R's string.
        if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    itemValue = item.getValue();
                    titleRes = item.getTitleRes();
                    topPaddingRes = item.getTopPaddingRes();
                } else {
                    titleRes = 0;
                    topPaddingRes = 0;
                }

                // The title resource is resolved through the root view's context. The result is
                // then formatted into the section description string.
                java.lang.String descriptionText = getRoot().getContext().getString(titleRes);
                containerDescription = container.getResources().getString(R.string.cd_device_management_headphones_detail_section, descriptionText);
        } else {
            containerDescription = null;
            topPaddingRes = 0;
            titleRes = 0;
        }
        boolean stateExpanded;
        if ((dirtyFlags & 0x8L) != 0 && state != null) {
            stateExpanded = state.isExpanded();
        } else {
            stateExpanded = false;
        }
        int valueTextColor;
        if ((dirtyFlags & 0x6L) != 0) {
            // A missing state is shown like an expanded one
            if (stateNull != 0) {
                stateExpanded = true;
            }
            // An expanded state, or a missing one, gives color c7 to both views, and a collapsed
            // state gives c3. A state whose isExpanded() returns false therefore turns both the
            // label and the value text c3.
            if(stateExpanded) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
            }
            labelColor = stateExpanded ? getColorFromResource(label, R.color.c7) : getColorFromResource(label, R.color.c3);
            valueTextColor = stateExpanded ? getColorFromResource(valueText, R.color.c7) : getColorFromResource(valueText, R.color.c3);
        } else {
            valueTextColor = 0;
        }

        if ((dirtyFlags & 0x5L) != 0) {
                // The container description is set only on build SDK level 4 or newer.
                if (ViewDataBinding.getBuildSdkInt() >= 4) {
                    container.setContentDescription(containerDescription);
                }
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.container, topPaddingRes);
                // The label receives the item's string value through the data binding text
                // adapter. The value view receives the title resource.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, itemValue);
                this.valueText.setText(titleRes);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                this.label.setTextColor(labelColor);
                this.valueText.setTextColor(valueTextColor);
        }
        if ((dirtyFlags & 0x4L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setTextViewFont(this.label, "Helvetica");
                com.tortenor.headphones.sharedutilities.ViewUtils.setTextViewFont(this.valueText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        // Other pending bits are dropped, but 0x4 alone passes the 0x5, 0x6 and 0x4 checks.
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any bit is set, including the initial-bind bit before the first
     * executeBindings() pass.
     */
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
