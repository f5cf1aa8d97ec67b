/*
 * Binds an ImageItem's image resource id into an ImageView. Setting the item or calling
 * invalidateAll marks a dirty bit and requests a rebind. executeBindings later swaps the bits out
 * under the object's lock and sets the image if either bit was present. The item is read only at
 * that point, so edits to its fields need a new set or an invalidate to appear.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.sharedutilities.content.articledetail.ImageItem;

/**
 * Dirty bits: 0x1 means the item was set, 0x2 is the full rebind from invalidateAll(). The initial -1 keeps
 * hasPendingBindings() true until the first pass.
 */
public final class ArticleDetailImageBindingImpl extends ArticleDetailImageBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1;

    private final android.widget.LinearLayout container;
    private final ImageView image;

    public ArticleDetailImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two views are mapped: index 0 is the container and index 1 is the image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ArticleDetailImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.container = (android.widget.LinearLayout) bindings[0];
        // Each view's tag is cleared after mapping.
        this.container.setTag(null);
        this.image = (android.widget.ImageView) bindings[1];
        this.image.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 alone is enough, because mask 3 in executeBindings() also applies the image on a full
            // rebind.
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
        // Only variable id 15 is handled; any other id returns false and changes nothing.
        if (15 == variableId) {
            this.item = (com.tortenor.headphones.sharedutilities.content.articledetail.ImageItem) variable;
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
        // No observed fields exist, so there is never a change to report.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are copied and zeroed together, so a set that arrives during the pass adds
            // bits for the next pass and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int imageRes = 0;
        ImageItem item = this.item;
        long itemFlags = dirtyFlags & 3L;
        // With a null item, resource id 0 is passed on. For example, flags of 1 from setVariable
        // give 1 & 3 = 1 and the image is set; flags of 0 skip the call entirely.
        if (itemFlags != 0L && item != null) {
            imageRes = item.imageResId;
        }
        if (itemFlags != 0L) {
            this.image.setImageResource(imageRes);
        }
    }

}
