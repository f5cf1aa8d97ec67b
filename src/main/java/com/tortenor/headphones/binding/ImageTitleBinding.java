/*
 * Binds a layout with a scroll view root, a title, an action button, an image container and an
 * image, where the only binding work is the font on the title and the button. The constructor maps
 * five views, clears the tags of the root, title and button, and calls invalidateAll(), which sets
 * dirty bit 1 and requests a rebind. executeBindings() takes and clears the flags under the object
 * lock and, when bit 1 is set, applies the fonts. Nothing else sets flags, so later passes are
 * empty.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class ImageTitleBinding extends ImageTitleBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final ScrollView scrollView;

    static {
        sViewsWithIds = new SparseIntArray();
        // The container and image are found by resource id and land in slots 3 and 4; the
        // constructor clears no tag on them.
        sViewsWithIds.put(R.id.image_container, 3);
        sViewsWithIds.put(R.id.app_oob_get_started_image_view, 4);
    }

    public ImageTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ImageTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the scroll view root, 1 the title and 2 the button.
        super(bindingComponent, view, (AppCompatImageView) bindings[4], (AppCompatButton) bindings[2], (AppCompatTextView) bindings[1], (FrameLayout) bindings[3]);
        this.mDirtyFlags = -1;
        this.actionButton.setTag(null);
        this.titleText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts every variable id without storing it; no variable drives this layout.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 1 is set only by invalidateAll(), which the constructor calls once.
        if ((dirtyFlags & 1) != 0) {
            ViewUtils.setTextViewFont(this.actionButton, "Helvetica");
            ViewUtils.setTextViewFont(this.titleText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
