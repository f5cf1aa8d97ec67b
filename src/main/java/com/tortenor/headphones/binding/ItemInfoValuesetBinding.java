/*
 * Binds a selectable value row. It stores a SelectableItem, observed under local field 0, and a
 * Labeled set as variable 14, and turns them into two container properties. Setting either input
 * ORs its own bit, notifies the property and requests a rebind. executeBindings() then takes and
 * clears the flags under the lock. Each output is written only when its input's bit or the
 * full-pass bit is dirty: the description comes from the labeled and the top padding from the
 * item.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.customviews.RadioButtonView;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

/**
 * Applies padding and a content description to the row container; executeBindings() never touches the radio
 * button view. Dirty bits are 0x1 for the item, 0x2 for the labeled and 0x4 for the full pass, so
 * the full-pass bit here is 0x4, not 0x8.
 */
public final class ItemInfoValuesetBinding extends ValueSetItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Every access is inside synchronized(this), so a change that lands during a pass is kept for
     * the next one.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The radio button view is found by id at slot 1. The container sits at slot 0, and the 2
        // passed to mapBindings is the array length.
        sViewsWithIds.put(R.id.radio_button_view, 1);
    }

    public ItemInfoValuesetBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private ItemInfoValuesetBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (RadioButtonView) bindings[1]
                , (LinearLayout) bindings[0]
        );
        // Overwritten with exactly 0x4 by the invalidateAll() call at the end of this constructor.
        this.mDirtyFlags = -1;
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 marks the padding dirty; other ids return false.
     */
    private boolean onChangeSelectableItem(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setSelectableItem(SelectableItem selectableItem) {
        // Registers the item under local field 0 so its field-0 notifications reach onFieldChange
        // and mark 0x1.
        updateRegistration(0, selectableItem);
        this.selectableItem = selectableItem;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSelectableItem(fieldId);
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 14: {
                // The labeled is stored without registration, so only a new setVariable call
                // refreshes the description.
                labeled = (Labeled) variable;
                synchronized (this) {
                    this.mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(14);
                super.requestRebind();
                return true;
            }
            case 15: {
                setSelectableItem((SelectableItem) variable);
                return true;
            }
        }
        // Ids other than 14 and 15 return false and change nothing.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        Labeled labeled = this.labeled;
        int descriptionRes = 0;
        SelectableItem selectableItem = this.selectableItem;
        int topPaddingRes = 0;
        // Mask 0x6 is the labeled bit or the full pass. With a null labeled, descriptionRes stays
        // 0.
        if ((dirtyFlags & 0x6L) != 0) {
            if (labeled != null) {
                descriptionRes = labeled.getDescriptionRes();
            }
        }
        // Mask 0x5 is the item bit or the full pass. For example, a new item alone gives flags
        // 0x1, so 0x5 matches and 0x6 does not, and only the padding is written.
        if ((dirtyFlags & 0x5L) != 0) {
            if (selectableItem != null) {
                topPaddingRes = selectableItem.getTopPaddingRes();
            }
        }

        if ((0x6L & dirtyFlags) != 0) {

            ViewUtils.setContentDescriptionRes(container, descriptionRes);
        }
        if ((0x5L & dirtyFlags) != 0) {

            ViewUtils.setPaddingFromDimen(container, topPaddingRes);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 is part of both masks in executeBindings(), so this pass writes both the description and the
            // padding.
            this.mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
