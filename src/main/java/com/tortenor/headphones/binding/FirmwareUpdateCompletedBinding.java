/*
 * Binds the completed firmware-update screen: a scroll view root holding header and subtitle
 * texts, an image and an action button, with fonts as the only binding work. The constructor maps
 * five views, clears the tags of the texts, the root and the button, then calls invalidateAll() to
 * set dirty bit 1 and request a rebind. executeBindings() takes and clears the flags under the
 * object lock and sets the font on the two texts and the button. With no variables or observed
 * fields, later passes change nothing.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class FirmwareUpdateCompletedBinding extends ActionButtonBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final ScrollView scrollView;

    static {
        sIncludes = null;
        // The image is found by its resource id and lands in slot 4; the constructor clears no tag
        // on it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.firmware_update_completed_image, 4);
    }

    public FirmwareUpdateCompletedBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private FirmwareUpdateCompletedBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the scroll view root, slots 1 to 3 hold the tagged texts and button, and slot
        // 4 holds the id-located image, so a layout change that moves these views breaks the
        // casts.
        super(bindingComponent, view, (TextView) bindings[2], (ImageView) bindings[4], (TextView) bindings[1], (Button) bindings[3]);
        this.mDirtyFlags = -1;
        this.headerText.setTag(null);
        this.subtitleText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 1 is set only by invalidateAll(), so the fonts are applied on the pass after each invalidateAll() call and
        // on no other pass.
        if ((dirtyFlags & 1) != 0) {
            ViewUtils.setTextViewFont(this.headerText, "Helvetica");
            ViewUtils.setTextViewFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextViewFont(this.actionButton, "Helvetica");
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
