/*
 * Drives a settings row with a title and a switch from three inputs: a ToggleItem observed through
 * local field 0, plus a Collapsible and a Labeled that are only read when set. Each setter ORs its
 * dirty bit and requests a rebind. executeBindings() copies and clears the flags under the lock,
 * reads only the inputs whose bits are set, then writes the views grouped by mask. The path also
 * runs backwards: when the user flips the switch, the inverse listener copies the new state into
 * the bound ToggleItem. If the item then notifies field 0, 0x1 is marked and the value flows back
 * to the switch.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ToggleItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;

/**
 * Binds a ToggleItem, a Collapsible and a Labeled to a row with a title and a switch. Dirty bits
 * are 0x1 for the item, 0x2 for the collapsible, 0x4 for the labeled, and 0x8 for the full pass
 * from invalidateAll().
 */
public final class ItemInfoToggleBinding extends ToggleItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout itemLayout;
    /**
     * Created once in the constructor and attached to the switch only on the 0x8 pass.
     */
    private androidx.databinding.InverseBindingListener checkedListener;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemInfoToggleBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private ItemInfoToggleBinding(final androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (TextView) bindings[1]
                , (SwitchCompat) bindings[2]
        );
        // Writes the switch state back into the bound item
        this.checkedListener = new androidx.databinding.InverseBindingListener() {
            @Override
            public final void onChange() {
                // Reads this.item at the moment the switch changes, so the state goes into
                // whichever item is bound then. With no item bound, the change is dropped.
                boolean checked = ItemInfoToggleBinding.this.toggle.isChecked();
                ToggleItem toggleItem = ItemInfoToggleBinding.this.item;
                // item != null
                if (toggleItem != null) {
                    toggleItem.setChecked(Boolean.valueOf(checked));
                }
            }
        };
        this.mDirtyFlags = -1;
        this.title.setTag(null);
        this.itemLayout = (LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.toggle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any item change reported as field id 0 marks 0x1. Other field ids return false and leave the
     * flags untouched.
     */
    private boolean onChangeToggleItem(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setToggleItem(ToggleItem item) {
        // Registers the item under local field 0, so its later change notifications arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToggleItem(fieldId);
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 11: {
                // Collapsible and Labeled are stored without registration, so changes inside them
                // are not observed. Only a new setVariable call marks 0x2 or 0x4.
                collapsible = (Collapsible) variable;
                synchronized (this) {
                    this.mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(11);
                super.requestRebind();
                return true;
            }
            case 14: {
                labeled = (Labeled) variable;
                synchronized (this) {
                    this.mDirtyFlags |= 0x4L;
                }
                notifyPropertyChanged(14);
                super.requestRebind();
                return true;
            }
            case 17: {
                setToggleItem((ToggleItem) variable);
                return true;
            }
        }
        // Variable ids other than 11, 14 and 17 are not accepted and leave the flags unchanged.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int titleStringRes = 0;
        Boolean itemValue = null;
        int titleTextColor = 0;
        boolean valueBool = false;
        int topPaddingRes = 0;
        Collapsible collapsible = this.collapsible;
        int descriptionRes = 0;
        Labeled labeled = this.labeled;
        boolean isEnabledBool = false;
        ToggleItem item = this.item;
        // Mask 0xa is the collapsible bit (0x2) or the full pass (0x8). With a null collapsible,
        // isEnabledBool stays false and the row gets the disabled color.
        if ((dirtyFlags & 0xaL) != 0) {
            if (collapsible != null) {
                isEnabledBool = collapsible.isExpanded();
            }
            if ((dirtyFlags & 0xaL) != 0) {
                if (isEnabledBool) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            titleTextColor = (isEnabledBool) ? getColorFromResource(title, R.color.c4) : getColorFromResource(title, R.color.disabled_info_items_color);
        }
        // Mask 0xc is a new labeled (0x4) or the full pass. A null labeled leaves descriptionRes
        // at 0.
        if ((dirtyFlags & 0xcL) != 0) {
            if (labeled != null) {
                descriptionRes = labeled.getDescriptionRes();
            }
        }
        // Mask 0x9 is an item change (0x1) or the full pass. safeUnbox turns a null value,
        // including the one left by a null item, into false, so the switch shows off.
        if ((dirtyFlags & 0x9L) != 0) {
            if (item != null) {
                titleStringRes = item.getTitleRes();
                itemValue = item.getValue();
                topPaddingRes = item.getTopPaddingRes();
            }
            valueBool = ViewDataBinding.safeUnbox(itemValue);
        }

        if ((0x9L & dirtyFlags) != 0) {

            title.setText(titleStringRes);
            ViewUtils.setPaddingFromDimen(itemLayout, topPaddingRes);
            // Compares first so an unchanged state makes no setChecked call. For example, with
            // item value true and the switch already checked, nothing is written.
            if (toggle.isChecked() != valueBool) {
                toggle.setChecked(valueBool);
            }
        }
        if ((0xaL & dirtyFlags) != 0) {

            title.setTextColor(titleTextColor);
            // The switch is enabled or disabled together with the title color, both following
            // isExpanded().
            toggle.setEnabled(isEnabledBool);
        }
        if ((0x8L & dirtyFlags) != 0) {

            ViewUtils.setTextViewFont(title, "Helvetica");
            // The listener is installed only on the 0x8 pass, once per invalidateAll() call. It already exists
            // at that point because the constructor creates it before calling invalidateAll().
            androidx.databinding.InverseBindingListener checkedListener = this.checkedListener;
            if (checkedListener == null) {
                toggle.setOnCheckedChangeListener(null);
            } else {
                // setListeners wraps the inverse listener so each check change calls onChange(),
                // which writes into the item.
                CompoundButtonBindingAdapter.setListeners(toggle, null, checkedListener);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ViewUtils.setContentDescriptionRes(itemLayout, descriptionRes);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x8 is part of every mask in executeBindings(), so this pass refreshes the title, switch, listener
            // and description.
            this.mDirtyFlags = 0x8L;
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
