/*
 * Applies one ListItem's top padding to a section row's linear layout. setItem observes the item
 * and sets dirty bit 0x1, a whole-object notice from it sets 0x1 again, and invalidateAll sets
 * 0x2. executeBindings copies and clears the bits and, for either bit, passes the item's top
 * padding resource to ViewUtils. No fonts or texts are bound.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class SectionBinding extends SectionBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    /**
     * 0x1 marks a changed item and 0x2 a full rebind; the constructor's invalidateAll replaces the
     * initial -1.
     */
    private long dirtyFlags = -1;

    public SectionBinding(DataBindingComponent bindingComponent, View root) {
        // Only the root is in the bindings array, so slot 0 is the container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SectionBinding(DataBindingComponent bindingComponent, View root,
                           Object[] bindings) {
        super(bindingComponent, root);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
        // Only id 15 is accepted; other ids return false.
        if (15 == variableId) {
            setItem((ListItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Registering the item in observable slot 0 before storing it lets its whole-object notices
     * reach onFieldChange.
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
     * Field id 0, the library's id for a whole-object change, is the only one that marks the item
     * dirty.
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ListItem item = this.item;
        int labelRes = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // A null item leaves labelRes at 0, and that 0 is still passed to ViewUtils.
                labelRes = item.getTopPaddingRes();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewUtils.setPaddingFromDimen(this.container, labelRes);
        }
    }

}
