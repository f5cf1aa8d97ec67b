package com.tortenor.headphones.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.TitleItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

/**
 * Binds a TitleItem to a title text and a divider indicator. Dirty bits are 0x1 for the item being
 * replaced or its field 0 changing, 0x2 for field 8, 0x4 for field 16, and 0x8 for the full pass
 * started by invalidateAll().
 */
public final class ItemInfoTitleBinding extends DeviceViewPairBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout startLayout;
    private final LinearLayout endLayout;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemInfoTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // The 4 is the bindings array size. Index 0 is the start layout, 1 the end layout, 2 the
        // title and 3 the divider.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private ItemInfoTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (TextView) bindings[2]
                , (View) bindings[3]
        );
        // invalidateAll() at the end of the constructor overwrites this with exactly 0x8.
        this.mDirtyFlags = -1;
        this.titleView.setTag(null);
        this.divider.setTag(null);
        this.startLayout = (LinearLayout) bindings[0];
        this.startLayout.setTag(null);
        this.endLayout = (LinearLayout) bindings[1];
        this.endLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    // Marks the matching dirty bit when an observed property of the item changes.
    private boolean onChangeDeviceState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 8) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 16) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setDevice(TitleItem Device) {
        updateRegistration(0, Device);
        this.device = Device;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Item property changes arrive as local field 0; any other local field id is left
        // unhandled.
        switch (localFieldId) {
            case 0:
                return onChangeDeviceState(fieldId);
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Only variable id 15 is accepted; any other id returns false and nothing is marked.
        if (15 == variableId) {
            setDevice((TitleItem) variable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives during this pass sets
        // fresh bits, and hasPendingBindings() reports them for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Drawable dividerDrawable = null;
        String titleDescription = null;
        String dividerDescription = null;
        int titleStringRes = 0;
        int topPaddingRes = 0;
        int titleTextColor = 0;
        int dividerVisibility = 0;
        boolean checked = false;
        boolean isEnabledBool = false;
        TitleItem Device = this.device;

        // 0xf covers every input bit, and the sub-masks below pick the inputs each view property
        // depends on.
        if ((0xfL & dirtyFlags) != 0) {
            // 0xd means the item was replaced, field 16 changed, or a full pass is running. For
            // example, if only field 16 changed, the flags are 0x4 and only the divider visibility
            // is recomputed and applied.
            if ((dirtyFlags & 0xdL) != 0) {
                if (Device != null) {
                    checked = Device.isChecked();
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    if (checked) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                dividerVisibility = checked ? View.VISIBLE : View.GONE;
            }
            // 0x9 means the item was replaced or a full pass is running. A change to field 8 or 16
            // alone never resets the title text.
            if ((dirtyFlags & 0x9L) != 0) {
                if (Device != null) {
                    titleStringRes = Device.titleRes;
                    topPaddingRes = R.dimen.info_item_title_top_padding;
                }
                String titleString = getRoot().getContext().getString(titleStringRes);
                dividerDescription = String.format("%s section indicator", titleString);
                titleDescription = titleView.getResources().getString(R.string.cd_device_management_headphones_detail_section, titleString);
            }
            // 0xb means the item was replaced, field 8 changed, or a full pass is running. For
            // example, a field 8 change gives 0x2, so only the text color and the indicator
            // drawable update.
            if ((dirtyFlags & 0xbL) != 0) {
                if (Device != null) {
                    isEnabledBool = Device.isExpanded();
                }
                if ((dirtyFlags & 0xbL) != 0) {
                    if (isEnabledBool) {
                        dirtyFlags |= 0x80L | 0x200L;
                    } else {
                        dirtyFlags |= 0x40L | 0x100L;
                    }
                }

                titleTextColor = isEnabledBool ? getColorFromResource(titleView, R.color.c4) : getColorFromResource(titleView, R.color.disabled_info_items_color);

                dividerDrawable = isEnabledBool ? getDrawableFromResource(divider, R.drawable.rounded_indicator_blue) : getDrawableFromResource(divider, R.drawable.rounded_indicator_grey);
            }
        }

        // Each view write uses the same mask as its computation above. Locals that were not
        // computed keep their defaults and are never written.
        if ((0x9L & dirtyFlags) != 0) {
            // Content descriptions are only set from API level 4 on
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                titleView.setContentDescription(titleDescription);
                divider.setContentDescription(dividerDescription);
            }

            titleView.setText(titleStringRes);

            ViewUtils.setPaddingFromDimen(endLayout, topPaddingRes);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            titleView.setTextColor(titleTextColor);

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(divider, dividerDrawable);
        }
        // The font is set only on the 0x8 pass, once per invalidateAll() call, not on item updates.
        if ((0x8L & dirtyFlags) != 0) {

            ViewUtils.setTextViewFont(titleView, "Helvetica");
        }
        if ((dirtyFlags & 0xdL) != 0) {

            divider.setVisibility(dividerVisibility);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, which drops pending item bits. The 0x8 bit is part of
            // every mask in executeBindings(), so the full pass refreshes all views.
            this.mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Returns true while any bit is pending, including before the first executeBindings() pass.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
