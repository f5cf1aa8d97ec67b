/*
 * Shows an Article's title in a section TextView, with a content description formatted from a
 * string resource, and sets the font on full rebinds. setVariable registers the Article as
 * observed slot 0, so a notification for its field 0 comes back through onFieldChange and sets the
 * same bit 0x1 that a new item sets. executeBindings takes and clears the bits under the lock,
 * rebinds the text and description for either bit 0x1 or 0x2, and applies the font only for 0x2.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.articles.Article;

/**
 * Dirty bits: 0x1 means the item was set or its field 0 changed, 0x2 is the full rebind from invalidateAll().
 * The initial -1 keeps hasPendingBindings() true until the first pass.
 */
public final class ArticleItemBindingImpl extends ArticleItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1;

    private final TextView sectionView;

    public ArticleItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two views are mapped: index 0 is the container, handed to the base class, and index 1 is
        // the section text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ArticleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (android.widget.LinearLayout) bindings[0]
        );
        // The container is read from the base field that the super call has just set, then its
        // mapping tag is cleared.
        this.container.setTag(null);
        this.sectionView = (android.widget.TextView) bindings[1];
        this.sectionView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is an assignment, so only the font bit is left. Mask 3 in executeBindings() still rebinds the
            // section text and description.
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
        if (15 == variableId) {
            Article Item = (com.tortenor.headphones.sharedutilities.articles.Article) variable;
            // updateRegistration moves the observer in slot 0 to the new Article before the field
            // is replaced, so later notifications from that Article reach onFieldChange with local
            // id 0.
            updateRegistration(0, Item);
            this.item = Item;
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
        // Slot 0 is the only observed slot; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onSectionChanged(fieldId);
        }
        return false;
    }

    private boolean onSectionChanged(int fieldId) {
        // Only field id 0 marks the row dirty. Any other field id of the Article returns false and
        // causes no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Article item = this.item;
        String section = null;
        long itemFlags = 3L & dirtyFlags;
        String contentDescription;
        if (itemFlags != 0L) {
            if (item != null) {
                section = item.title;
            }
            // The description is built from the resource with the title as its argument. It is
            // formatted even when the item is null, and then null is the argument.
            contentDescription = sectionView.getResources().getString(R.string.cd_sharedutilities_articles_item_section, section);
        } else {
            contentDescription = null;
        }
        if (itemFlags != 0L) {
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                sectionView.setContentDescription(contentDescription);
            }
            // The title is set as the text whenever bit 0x1 or 0x2 is present. For example, a
            // field 0 change sets flags to 1, and 1 & 3 is not 0, so both the description and the
            // text refresh.
            TextViewBindingAdapter.setText(sectionView, section);
        }
        if ((dirtyFlags & 2L) != 0L) {
            // The font is applied only on a full rebind, never on an item change.
            ViewUtils.setTextViewFont(sectionView, "Helvetica");
        }
    }

}
