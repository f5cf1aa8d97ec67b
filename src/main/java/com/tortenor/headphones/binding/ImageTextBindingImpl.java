/*
 * Binds a scrolling image-and-text layout whose only bound work is setting the description's font.
 * invalidateAll() sets bit 0x1 and requests a rebind, and executeBindings() takes and clears that
 * bit and applies the font. No field or variable sets a bit, so later passes find nothing to do.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class ImageTextBindingImpl extends ImageTextBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    
    private long mDirtyFlags = -1L;
    private final ScrollView scrollView;
    
    static {
        // These two views carry no binding tag and are found by id instead: the action icon at
        // slot 2 and the image at slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.circle_discovery_requirements, 2);
        sViewsWithIds.put(R.id.bluetoothLocation, 3);
    }

    
    public ImageTextBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 4, sIncludes, sViewsWithIds));
    }

    
    private ImageTextBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root, (ImageView) _bindings[3], (AppCompatImageView) _bindings[2], (AppCompatTextView) _bindings[1]);
        // Only the tagged views, the description and the root scroll view, have their tags
        // cleared. The id-mapped views had none.
        this.descriptionText.setTag(null);
        this.scrollView = (ScrollView) _bindings[0];
        this.scrollView.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }
        
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No slots are observed, so no change can set dirty bits.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for any id while storing nothing.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            ViewUtils.setTextViewFont(this.descriptionText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
