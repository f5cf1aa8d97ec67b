package com.tortenor.headphones.binding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ListItem;

/**
 * Binds spannedText (id 15) and labeled (id 14) to one text view. Text and padding follow the
 * item, the description follows labeled, and the font is set once.
 */
public final class SpannedTextItemBinding extends SpannedTextBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout container;
    // 0x1: spannedText, 0x2: labeled, 0x4: initial bind
    private long mDirtyFlags = -1L;

    public SpannedTextItemBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SpannedTextItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.TextView) bindings[1]
            );
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        // invalidateAll() leaves only 0x4, which is part of both 0x5 and 0x6. The first pass therefore applies
        // text, padding, description and font.
        invalidateAll();
    }

    /**
     * Only field id 0 marks spannedText dirty. labeled changes only through variable id 14.
     */
    private boolean onFieldChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setSpannedText(@androidx.annotation.Nullable ListItem<SpannableStringBuilder> SpannedText) {
        updateRegistration(0, SpannedText);
        this.spannedText = SpannedText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFieldChange(fieldId);
        }
        return false;
    }

    /**
     * Variable id 14 stores labeled and sets bit 0x2, and id 15 goes to setSpannedText. Any
     * other id returns false.
     */
    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (14 == variableId) {
            this.labeled = (Labeled) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        }
        else if (15 == variableId) {
            setSpannedText((ListItem<SpannableStringBuilder>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The flags are snapshotted and cleared under the lock, so updates during the pass are kept
     * for the next one.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Labeled labeled = this.labeled;
        ListItem<SpannableStringBuilder> spannedText = this.spannedText;
        SpannableStringBuilder text = null;
        int topPaddingRes = 0;
        int descriptionRes = 0;

        // 0x6 is labeled (0x2) plus initial bind (0x4). A null labeled leaves the description at 0,
        // and that 0 is still passed to setContentDescriptionRes.
        if ((dirtyFlags & 0x6L) != 0) {
                if (labeled != null) {
                    descriptionRes = labeled.getDescriptionRes();
                }
        }
        // 0x5 is spannedText (0x1) plus initial bind. A null item gives null text and padding 0.
        if ((dirtyFlags & 0x5L) != 0) {
                if (spannedText != null) {
                    text = spannedText.getValue();
                    topPaddingRes = spannedText.getTopPaddingRes();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, text);
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.textView, topPaddingRes);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setContentDescriptionRes(this.textView, descriptionRes);
        }
        // The font is set only on the initial pass.
        if ((dirtyFlags & 0x4L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setTextViewFont(this.textView, "Helvetica");
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
