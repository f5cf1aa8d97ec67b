/*
 * Puts a TextItem's styled text into a TextView and also uses it as the view's content
 * description, and sets the font on full rebinds. setVariable marks bit 0x1 and invalidateAll
 * marks bit 0x2, and each requests a rebind. executeBindings takes and clears the bits under the
 * lock, applies the text and description when either bit is set, and applies the font only for bit
 * 0x2. The model's text is read only during that pass.
 */
package com.tortenor.headphones.binding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.content.articledetail.TextItem;

/**
 * Dirty bits: 0x1 means the text model was set, 0x2 is the full rebind from invalidateAll(). The initial -1
 * keeps hasPendingBindings() true until the first pass.
 */
public final class ArticleDetailTextBindingImpl extends ArticleDetailTextBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1;

    private final android.widget.LinearLayout container;

    public ArticleDetailTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two views are mapped: the container at index 0 and the text view at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ArticleDetailTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The text view is passed to the base constructor, which stores it in its public field, so
        // this.textView is usable on the next line.
        super(bindingComponent, root
                , (android.widget.TextView) bindings[1]
        );
        this.textView.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is an assignment, so only the font bit is left. Mask 3 in executeBindings() still rebinds the
            // text and description.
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
        // Only variable id 15 is accepted; other ids return false with no change, and a value that
        // is not a TextItem fails in the cast.
        if (15 == variableId) {
            this.textModel = (com.tortenor.headphones.sharedutilities.content.articledetail.TextItem) variable;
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
        // The model is not observed, so no field change marks anything dirty.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SpannableStringBuilder text = null;
        TextItem textModel = this.textModel;
        long modelFlags = 3L & dirtyFlags;
        // A null model leaves text null, so both the text and the content description are set to
        // null rather than left as they were.
        if (modelFlags != 0L && textModel != null) {
            text = textModel.text;
        }
        if (modelFlags != 0L) {
            // The content description is applied only when the build SDK is at least 4; the text
            // is set regardless.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                textView.setContentDescription(text);
            }
            TextViewBindingAdapter.setText(textView, text);
        }
        // The font is applied only on a full rebind. For example, flags of 1 from setVariable
        // update the text and description but skip this, while flags of 2 after invalidateAll do
        // all three.
        if ((dirtyFlags & 2L) != 0L) {
            ViewUtils.setTextViewFont(textView, "Helvetica");
        }
    }

}
