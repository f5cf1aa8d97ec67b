/*
 * Binds the connecting screen. It maps three views with mapBindings, passes the indicator and text
 * to LayoutConnectingBinding and keeps the root ScrollView. With no variables or observed fields,
 * its only work is the font pass started by the constructor's invalidateAll(). That call sets 0x1
 * and requests a rebind, and executeBindings() then clears the flags and styles the text.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

import android.widget.ProgressBar;

public final class LayoutConnectingBindingImpl extends LayoutConnectingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ScrollView scrollView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The indicator is found by id at slot 2. The text sits at slot 1 and the ScrollView at
        // slot 0, matching the array length 3 given to mapBindings.
        sViewsWithIds.put(R.id.connecting_indicator, 2);
    }

    public LayoutConnectingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private LayoutConnectingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (ProgressBar) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        // Replaced by exactly 0x1 when invalidateAll() runs at the end of this constructor.
        this.mDirtyFlags = -1;
        this.connectingText.setTag(null);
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
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so an invalidateAll() during the pass is
        // kept for the next one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        // Only invalidateAll() sets this bit, so the font is applied once per invalidateAll() call.
        if ((0x1L & dirtyFlags) != 0) {

            ViewUtils.setTextViewFont(connectingText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 0x1, so hasPendingBindings() reports pending work until executeBindings() clears it.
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
