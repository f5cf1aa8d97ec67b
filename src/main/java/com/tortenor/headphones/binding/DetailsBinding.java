/*
 * Fills a device summary row from one DeviceSummaryItem: a badge count with its visibility, the
 * serial, the model, a value, a background tint and a horizontal scale. setItem or a whole-object
 * change notice from the item sets dirty bit 0x1 and requests a rebind, and the constructor's
 * invalidateAll sets 0x2. executeBindings copies and clears the bits, reads every item getter
 * once, and writes all item-driven properties when either bit is set, adding the fonts only for
 * 0x2. The icon and info container are mapped but not bound here.
 */
package com.tortenor.headphones.binding;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.DeviceSummaryItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class DetailsBinding extends DetailsBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The chevron and info views are found by id and placed in slots 6 and 7 of the eight-slot
     * bindings array; the base class receives slot 6 as the icon and slot 7 as the info container.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.chevronBtnToDetailsScreen, 6);
        sViewsWithIds.put(R.id.headphones_info, 7);
    }

    private final TextView nameText;

    private final TextView detailText;
    /**
     * Bit 0x1 marks a changed item and 0x2 a full rebind; the constructor's invalidateAll replaces
     * the initial -1 with 0x2.
     */
    private long dirtyFlags = -1;

    public DetailsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private DetailsBinding(DataBindingComponent bindingComponent, View root,
                           Object[] bindings) {
        // Slot order matters: 0 is the root frame, 1 the subtitle, 2 the name, 3 the background, 4
        // the detail and 5 the title, and each cast depends on that order.
        super(bindingComponent, root, (View) bindings[3], (ImageView) bindings[6], (FrameLayout) bindings[0], (TextView) bindings[5], (LinearLayout) bindings[7], (TextView) bindings[1]);
        this.background.setTag(null);
        this.iconContainer.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.detailText = (TextView) bindings[4];
        this.detailText.setTag(null);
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
        // Only id 15 is accepted; any other id returns false and changes nothing.
        if (15 == variableId) {
            setItem((DeviceSummaryItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * updateRegistration moves observable slot 0 to the new item before it is stored, so a change
     * notice from that item sets bit 0x1 through onFieldChange.
     */
    @Override
    public final void setItem(DeviceSummaryItem item) {
        // Start observing the new item
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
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
     * Field id 0 is what the data binding library sends for a whole-object change; single property
     * notices return false and leave the flags alone.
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
        String itemBadgeCount = null;
        Boolean itemIsBatteryLow = null;
        float itemScale = 0;
        ColorDrawable backgroundDrawableTint = null;
        int itemBadgeVisibility = 0;
        int backgroundDrawableTintColor = 0;
        String itemValue = null;
        String itemModel = null;
        String itemMarketingName = null;
        String itemSerial = null;
        DeviceSummaryItem item = this.item;
        boolean batteryLow = false;

        // With a null item every string stays null, the badge visibility stays 0 (View.VISIBLE)
        // and the scale stays 0, and these values are still written below.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemBadgeCount = item.getBadgeCount();
                itemScale = item.getScale();
                itemValue = item.getValue();
                itemModel = item.getModel();
                itemMarketingName = item.getMarketingName();
                itemSerial = item.getSerial();
                itemBadgeVisibility = item.getBadgeVisibility();
                itemIsBatteryLow = item.isBatteryLow();
            }
            // safeUnbox turns a null isBatteryLow, including the case of a null item, into false.
            batteryLow = ViewDataBinding.safeUnbox(itemIsBatteryLow);
            if ((dirtyFlags & 0x3L) != 0) {
                if (batteryLow) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // For example isBatteryLow true gives the accent_red color, while false or null gives
            // c6; a new ColorDrawable is built on each pass.
            backgroundDrawableTintColor = batteryLow ? getColorFromResource(this.background, R.color.accent_red) : getColorFromResource(this.background, R.color.c6);
            backgroundDrawableTint = new ColorDrawable(backgroundDrawableTintColor);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.background, backgroundDrawableTint);
            TextViewBindingAdapter.setText(this.titleText, itemBadgeCount);
            this.titleText.setVisibility(itemBadgeVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, itemSerial);
            TextViewBindingAdapter.setText(this.nameText, itemModel);
            TextViewBindingAdapter.setText(this.detailText, itemValue);

            // Content descriptions mirror the texts, except the name view, which shows the model
            // but is described by the marketing name.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.background.setContentDescription(itemValue);
                this.titleText.setContentDescription(itemBadgeCount);
                this.subtitleText.setContentDescription(itemSerial);
                this.nameText.setContentDescription(itemMarketingName);
                this.detailText.setContentDescription(itemValue);
            }

            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.background.setScaleX(itemScale);
            }


        }
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTextViewFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextViewFont(this.nameText, "Helvetica");
            ViewUtils.setTextViewFont(this.detailText, "Helvetica");
        }
    }
}
