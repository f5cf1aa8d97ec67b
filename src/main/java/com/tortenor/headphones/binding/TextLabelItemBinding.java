/*
 * Binds a raw ListItem label (variable id 15) to one text view inside a linear layout. setLabel
 * registers the item in observable slot 0, sets bit 0x1 and requests a rebind. A field-0 change
 * reported by the item sets the same bit. executeBindings() then sets the item's title resource as
 * the text and its top padding, and it sets the font only when the initial-bind bit 0x2 is
 * present.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ListItem;

public final class TextLabelItemBinding extends TextLabelBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout container;
    // 0x1: label, 0x2: initial bind
    private long mDirtyFlags = -1L;

    public TextLabelItemBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TextLabelItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.TextView) bindings[1]
            );
        this.labelView.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // invalidateAll() leaves only 0x2, which 0x3 covers, so the first pass sets text, padding and font.
        invalidateAll();
    }

    /**
     * Only field id 0 marks the label dirty. Other field ids return false.
     */
    private boolean onLabelChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLabel(@androidx.annotation.Nullable ListItem Label) {
        // Each call sets 0x1 and requests a rebind, even when the same item is passed again.
        updateRegistration(0, Label);
        this.label = Label;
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
                return onLabelChange(fieldId);
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only id 15 is handled. A non-null value that is not a ListItem throws
        // ClassCastException, and other ids return false.
        if (15 == variableId) {
            setLabel((ListItem) variable);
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
        ListItem item = this.label;
        int titleRes = 0;
        int topPaddingRes = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                if (item != null) {
                    // For an item with title resource T and padding resource P, the view shows T's
                    // text and takes its top padding from P.
                    titleRes = item.getTitleRes();
                    topPaddingRes = item.getTopPaddingRes();
                }
        }
        // With a null item, neither text nor padding is applied, so the view keeps its previous
        // text and padding. Only the font can still change on the initial pass.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
                this.labelView.setText(titleRes);
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.labelView, topPaddingRes);
        }
        if ((dirtyFlags & 0x2L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setTextViewFont(this.labelView, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // A pending 0x1 is overwritten here. 0x2 alone still meets the 0x3 check, so text and
            // padding are reapplied along with the font.
            mDirtyFlags = 0x2L;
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
