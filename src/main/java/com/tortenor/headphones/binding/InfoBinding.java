/*
 * Binds an info row of an icon and a label in a relative layout to an ActionableItem and a Labeled
 * status. Setting the status sets bit 0x2, setting the item or a whole-object notice from it sets
 * 0x1, and invalidateAll sets 0x4; each requests a rebind. executeBindings copies and clears the
 * bits, then updates the icon, text and padding for item changes, the content description for
 * status changes, and the label font only on a full rebind.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.ActionableItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class InfoBinding extends ItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final TextView label;
    /**
     * Masks used in executeBindings: 0x5 covers an item change or full rebind, 0x6 a status change
     * or full rebind, and 0x4 a full rebind only.
     */
    private long dirtyFlags = -1;

    public InfoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private InfoBinding(DataBindingComponent bindingComponent, View root,
                        Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[1], (RelativeLayout) bindings[0]);
        this.icon.setTag(null);
        this.container.setTag(null);
        this.label = (TextView) bindings[2];
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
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
        // Id 14 stores the status without observing it, so later changes inside that status object
        // do not trigger a rebind; id 15 goes through setItem, which does observe.
        if (14 == variableId) {
            status = (Labeled) variable;
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        } else if (15 == variableId) {
            setItem((ActionableItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The new item replaces the old one in observable slot 0 before it is stored, so its change
     * notices reach onFieldChange.
     */
    @Override
    public final void setItem(ActionableItem item) {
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
     * Only field id 0, the library's id for a whole-object change, marks the item dirty.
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
        Labeled status = this.status;
        ActionableItem item = this.item;

        int descriptionRes = 0;
        int labelRes = 0;
        int topPaddingRes = 0;
        int iconRes = 0;
        // For example setting only the status leaves 0x2: 0x2 & 0x6 is nonzero and 0x2 & 0x5 is 0,
        // so only the description is rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
            if (status != null) {
                descriptionRes = status.getDescriptionRes();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if (item != null) {
                labelRes = item.getTitleRes();
                topPaddingRes = item.getTopPaddingRes();
                // The icon is the same info outline drawable for every non-null item; a null item
                // leaves the icon, label and padding resources at 0.
                iconRes = R.drawable.ic_info_outline_24dp;
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.icon.setImageResource(iconRes);
            // The one top padding value is applied to both the icon and the label.
            ViewUtils.setPaddingFromDimen(this.icon, topPaddingRes);
            this.label.setText(labelRes);
            ViewUtils.setPaddingFromDimen(this.label, topPaddingRes);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            ViewUtils.setContentDescriptionRes(this.label, descriptionRes);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            ViewUtils.setTextViewFont(this.label, "Helvetica");
        }
    }

}
