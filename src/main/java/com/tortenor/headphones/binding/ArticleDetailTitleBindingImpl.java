/*
 * Shows a TitleItem's title as both the text and the content description of a TextView, and sets
 * the font on full rebinds. setVariable adds bit 0x1 and invalidateAll resets the bits to 0x2, and
 * each requests a rebind. executeBindings swaps the bits out under the lock, rebinds the title
 * when either bit is set, and calls the font helper only for 0x2. The title string is read from
 * the item only during that pass.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.content.articledetail.TitleItem;

/**
 * Dirty bits: 0x1 means the item was set, 0x2 is the full rebind from invalidateAll(). The initial -1 keeps
 * hasPendingBindings() true until the first pass.
 */
public final class ArticleDetailTitleBindingImpl extends ArticleDetailTitleBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1;

    private final android.widget.LinearLayout container;
    private final TextView titleView;

    public ArticleDetailTitleBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings finds two views: the container at index 0 and the title view at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ArticleDetailTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.container = (android.widget.LinearLayout) bindings[0];
        // Tags are cleared on both views once they are mapped.
        this.container.setTag(null);
        this.titleView = (android.widget.TextView) bindings[1];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is an assignment, so only the font bit is left. Mask 3 in executeBindings() still rebinds the
            // title and description.
            dirtyFlags = 2;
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
        // Variable id 15 is the only one handled; any other id returns false and leaves the item
        // and the flags unchanged.
        if (15 == variableId) {
            this.item = (com.tortenor.headphones.sharedutilities.content.articledetail.TitleItem) variable;
            synchronized (this) {
                dirtyFlags |= 0b1;
            }
            notifyPropertyChanged(15);
            super.requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes are never reported here.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and the reset happen in one synchronized block, so bits added by a
            // concurrent setVariable carry over to the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String title = null;
        TitleItem item = this.item;
        long itemFlags = 3L & dirtyFlags;
        // A null item gives a null title, which is written to both the text and the description.
        if (itemFlags != 0L && item != null) {
            title = item.title;
        }
        if (itemFlags != 0L) {
            // The description is set only when the build SDK is at least 4.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                titleView.setContentDescription(title);
            }
            TextViewBindingAdapter.setText(titleView, title);
        }
        // The font is set on full rebinds only. For example, flags of 3 (a set followed by a pass
        // still pending) rebind the title and also set the font, while flags of 1 skip the font.
        if ((dirtyFlags & 2L) != 0L) {
            ViewUtils.setTextViewFont(titleView, "Helvetica-Light");
        }
    }

}
