package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

/**
 * Sets the message font on the full pass. There are no variables or observed fields, so the 0x1
 * set by invalidateAll() is the only dirty bit.
 */
public final class FragmentConfirmConnectionBinding extends FragmentConfirmConnectionBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ScrollView scrollView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The volume-up image at index 2 is found by this id and is not tag-cleared.
        sViewsWithIds.put(R.id.volume_up_image, 2);
    }

    public FragmentConfirmConnectionBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // The 3 entries are 0 for the scroll view, 1 for the message and 2 for the image.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private FragmentConfirmConnectionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (AppCompatTextView) bindings[1]
                , (AppCompatImageView) bindings[2]
        );
        this.mDirtyFlags = -1;
        this.messageText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Flags are copied and cleared under the lock, so a invalidateAll() call during this pass is kept for
        // the next one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        // The font is applied only when invalidateAll() has set 0x1.
        if ((0x1L & dirtyFlags) != 0) {

            ViewUtils.setTextViewFont(messageText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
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
