/*
 * Concrete binding for the analytics screen: it locates the layout's views once with mapBindings,
 * hands six of them to AnalyticsFragmentBinding and keeps the root RelativeLayout itself. It has
 * no variables or observed fields, so its only work is a one-time font pass. The constructor calls
 * invalidateAll(), which sets dirty bit 0x1 and requests a rebind. executeBindings() then copies
 * and clears the flags under the lock and applies the font to five text views.
 * hasPendingBindings() reports true from that call until the pass runs.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class FragmentAnalyticsBinding extends AnalyticsFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout container;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts the image view at slot 6 of the bindings array. The 7 given to mapBindings in the
        // constructor is that array's length, so slots 0 to 6 exist.
        sViewsWithIds.put(R.id.app_oob_analytics_image_view, 6);
    }

    public FragmentAnalyticsBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    private FragmentAnalyticsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (AppCompatTextView) bindings[2]
                , (AppCompatImageView) bindings[6]
                , (AppCompatTextView) bindings[3]
                , (AppCompatButton) bindings[4]
                , (AppCompatButton) bindings[5]
                , (AppCompatTextView) bindings[1]
        );
        // Starts with every bit set, but invalidateAll() at the end of this constructor overwrites
        // it with exactly 0x1.
        this.mDirtyFlags = -1;
        // Clears the tags that mapBindings used to find these views. imageView is not cleared here
        // because it was located through sViewsWithIds.
        this.descriptionText.setTag(null);
        this.footerText.setTag(null);
        this.positiveButton.setTag(null);
        this.negativeButton.setTag(null);
        this.titleText.setTag(null);

        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        // Only invalidateAll() sets 0x1, so fonts are applied once per invalidateAll() call. The buttons take the font
        // because they are text views.
        if ((0x1L & dirtyFlags) != 0) {

            ViewUtils.setTextViewFont(descriptionText, "Helvetica");
            ViewUtils.setTextViewFont(footerText, "Helvetica");
            ViewUtils.setTextViewFont(positiveButton, "Helvetica");
            ViewUtils.setTextViewFont(negativeButton, "Helvetica");
            ViewUtils.setTextViewFont(titleText, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 0x1, and hasPendingBindings() stays true until executeBindings() clears it.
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
