/*
 * Binds a layout with a scroll view root, a message text and an action button, where the only
 * binding work is setting a font on the two text views. The constructor maps the views, clears
 * their binding tags and calls invalidateAll(), which sets dirty bit 1 and requests a rebind.
 * executeBindings() then takes and clears the flags under the object lock and applies the fonts.
 * No variable or observed field feeds the flags, so later passes change nothing until
 * invalidateAll() runs again.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class ButtonTextBinding extends ButtonTextBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    private final ScrollView scrollView;

    public ButtonTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private ButtonTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots filled by mapBindings: 0 is the scroll view root, 1 the message text and 2 the
        // button.
        super(bindingComponent, view, (AppCompatButton) bindings[2], (TextView) bindings[1]);
        this.mDirtyFlags = -1;
        this.actionButton.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.messageText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts every variable id and stores nothing, since no variable drives this layout.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock keeps any flag set during this pass for the next
            // one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 1 comes only from invalidateAll(), so the fonts are applied on the pass after each invalidateAll() call.
        if ((dirtyFlags & 1) != 0) {
            ViewUtils.setTextViewFont(this.actionButton, "Helvetica");
            ViewUtils.setTextViewFont(this.messageText, "Helvetica");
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
