/*
 * Binds an article list row to one ArticleSection stored in the product field. Setting variable 15
 * observes the section and sets dirty bit 0x1, a whole-object notice from the section sets it
 * again, and invalidateAll sets 0x2; each asks for a rebind. executeBindings copies and clears the
 * bits, reads title, sectionTitle and first from the section, writes the texts, divider visibility
 * and formatted content descriptions, and sets fonts only on a full rebind.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.articles.ArticleSection;

/**
 * Binds one article list row: the title, the section name, and a divider whose visibility follows
 * the section's first flag.
 */
public final class ProductItemBindingImpl extends ProductItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The article cell is found by id and goes to slot 4 of the five-slot bindings array; the base
     * class receives it together with the name view from slot 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.article_cell, 4);
    }

    private final LinearLayout articleLayout;
    private final View divider;
    private final TextView titleView;
    /**
     * 0x1 marks a changed section and 0x2 a full rebind, so the mask 0x3 in executeBindings
     * catches either.
     */
    private long dirtyFlags = -1;

    public ProductItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ProductItemBindingImpl(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // Slot 0 is the root layout, 1 the divider and 2 the title; each mapped view's binding tag
        // is cleared once it is captured.
        super(bindingComponent, root, (LinearLayout) bindings[4], (TextView) bindings[3]);
        this.articleLayout = (LinearLayout) bindings[0];
        this.articleLayout.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
        // Observing the section in slot 0 before storing it lets its later whole-object notices
        // trigger a rebind; any other id returns false.
        if (15 == variableId) {
            // Start observing the new section
            updateRegistration(0, (ArticleSection) variable);
            product = (ArticleSection) variable;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(15);
            super.requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    // Change notification from an observed field; only local field 0 is observed
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return markDirtyFlag(fieldId);
        }
        return false;
    }

    /**
     * Field id 0 is the library's id for a whole-object change; single property notices return
     * false.
     */
    private boolean markDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ArticleSection product = this.product;
        String title = null;
        int dividerVisibility = 0;
        String subtitle = null;
        String titleDescription = null;
        String subtitleDescription = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null section leaves first false, so the divider shows, and leaves title and
            // subtitle null.
            boolean first = false;

            if (product != null) {
                title = product.title;
                first = product.first;
                subtitle = product.sectionTitle;
            }

            if ((dirtyFlags & 0x3L) != 0) {
                if (first) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

            // Both descriptions come from string resources formatted with the title or the section
            // name, and they are built even when these values are null.
            titleDescription = this.titleView.getResources().getString(R.string.cd_sharedutilities_articles_title_of_list, title);
            // For example first true hides the divider with View.GONE and first false shows it
            // with View.VISIBLE.
            dividerVisibility = first ? View.GONE : View.VISIBLE;
            subtitleDescription = this.nameView.getResources().getString(R.string.cd_sharedutilities_articles_item_section, subtitle);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.divider.setVisibility(dividerVisibility);
            TextViewBindingAdapter.setText(this.titleView, title);
            TextViewBindingAdapter.setText(this.nameView, subtitle);

            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.titleView.setContentDescription(titleDescription);
                this.nameView.setContentDescription(subtitleDescription);
            }

        }

        if ((dirtyFlags & 0x2L) != 0) {
            // The title uses the light Helvetica face and the section name the regular one.
            ViewUtils.setTextViewFont(this.titleView, "Helvetica-Light");
            ViewUtils.setTextViewFont(this.nameView, "Helvetica");
        }
    }
}
