/*
 * Binds the rename screen's text field to a RenameViewModel, showing the model's device name and
 * forwarding each edit back to the model. setViewModel() or setVariable(15, ...) registers the
 * model as observed local field 0 and sets bit 1; property changes 0 and 7 come back as bits 1 and
 * 2, and invalidateAll() sets bit 4. executeBindings() rewrites the text on any of these bits,
 * sets the font only on bit 4, and attaches a reused RenameWatcher only on bit 1 or 4.
 */
package com.tortenor.headphones.binding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.rename.RenameViewModel;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class RenameBinding extends RenameBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 1 means the view model was replaced or field 0 changed. Bit 2 means field 7 changed, and
     * bit 4 means a full rebind from invalidateAll(). The constructor calls invalidateAll(), which replaces the -1 with 4.
     */
    private long mDirtyFlags;
    /**
     * Created on the first pass that has a model and reused afterwards, retargeted at the current
     * model each time.
     */
    private RenameWatcher renameWatcher;
    private final ConstraintLayout rootLayout;

    /**
     * Forwards every edit to the view model in value. executeBindings() sets value before it attaches the
     * watcher.
     */
    public static final class RenameWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged {
        RenameViewModel value;

        @Override
        public final void afterTextChanged(Editable editable) {
            this.value.onNameTextChanged(editable);
        }
    }

    static {
        sViewsWithIds.put(R.id.rename_input_layout, 2);
        // The input layout and clear button are found by resource id and land in slots 2 and 3;
        // the constructor clears no tag on them.
        sViewsWithIds.put(R.id.rename_entry_clear, 3);
    }

    public RenameBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private RenameBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the root layout and slot 1 the name field.
        super(bindingComponent, view, (TextInputEditText) bindings[1], (ImageButton) bindings[3], (TextInputLayout) bindings[2]);
        this.mDirtyFlags = -1;
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameInput.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    private boolean onFieldChanged(int fieldId) {
        // A true return asks ViewDataBinding for a rebind; property ids other than 0 and 7 return
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 7) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    public final void setViewModel(RenameViewModel renameViewModel) {
        // Registering under local field 0 routes this model's property changes to onFieldChange().
        updateRegistration(0, renameViewModel);
        this.viewModel = renameViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onFieldChanged(fieldId);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (15 != variableId) {
            return false;
        }
        setViewModel((RenameViewModel) variable);
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RenameViewModel renameViewModel = this.viewModel;
        RenameWatcher watcher = null;
        // Mask 7 covers bits 1, 2 and 4, so every pending change rewrites the text; a null model
        // writes null.
        long changedFlags = 7 & dirtyFlags;
        String deviceName;
        if (changedFlags != 0) {
            deviceName = renameViewModel != null ? renameViewModel.getDeviceName() : null;
            // Mask 5 is bits 1 and 4: a new model or a full rebind reattaches the watcher, while a
            // lone bit 2 only refreshes the text.
            if ((dirtyFlags & 5) != 0 && renameViewModel != null) {
                RenameWatcher renameWatcher;
                if (this.renameWatcher == null) {
                    renameWatcher = new RenameWatcher();
                    this.renameWatcher = renameWatcher;
                } else {
                    renameWatcher = this.renameWatcher;
                }
                renameWatcher.value = renameViewModel;
                if (renameViewModel != null) {
                    watcher = renameWatcher;
                }
            }
        } else {
            deviceName = null;
        }
        // The text is written before the watcher is set in the same pass.
        if (changedFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, deviceName);
        }
        if ((4 & dirtyFlags) != 0) {
            ViewUtils.setTextViewFont(this.nameInput, "Helvetica-Medium");
        }
        if ((dirtyFlags & 5) != 0) {
            // With no model, watcher stays null and null is passed as the after-text-changed
            // watcher; the other three slots always get null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, watcher, null);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The assignment drops pending bits 1 and 2, but bit 4 alone still passes masks 7 and
            // 5, so the text and watcher are reapplied too.
            this.mDirtyFlags = 4;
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
