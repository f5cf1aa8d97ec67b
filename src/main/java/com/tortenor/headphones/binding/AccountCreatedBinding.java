/*
 * Binds a layout of an image, two texts and a button inside a scroll view, and its only bound work
 * is setting the Helvetica font on the texts and the button. The constructor maps the five views,
 * clears their binding tags and calls invalidateAll, which sets the single dirty bit 0x1 and asks
 * for a rebind. executeBindings then takes and clears that bit and applies the fonts. No variable
 * or observed field feeds it, so the fonts are only reapplied after another invalidateAll.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class AccountCreatedBinding extends ImageTextButtonBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The image view is found by its id and lands in slot 4 of the bindings array; the other slots
     * are filled from the layout's binding tags, with the root scroll view in slot 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.account_created_imageview, 4);
    }

    private final ScrollView scrollView;
    /**
     * Bit 0x1 stands for a full rebind; the constructor's invalidateAll replaces the initial -1
     * with it.
     */
    private long dirtyFlags = -1;

    public AccountCreatedBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private AccountCreatedBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[4], (TextView) bindings[1], (TextView) bindings[2], (Button) bindings[3]);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is set, from invalidateAll until executeBindings clears the
     * flags.
     */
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
        return variableSet;
    }

    // Change notification from an observed field; this layout observes none
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // The flags are read and cleared in one locked step, so an invalidateAll arriving while
        // views are being set adds a fresh bit and a new rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            ViewUtils.setTextViewFont(this.titleText, "Helvetica");
            ViewUtils.setTextViewFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextViewFont(this.actionButton, "Helvetica");
        }
    }

}
