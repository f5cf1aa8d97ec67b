/*
 * Binds a ListItem<Integer> progress to a progress bar inside a relative layout. setProgress,
 * reached directly or through variable id 15, registers the item in observable slot 0, sets bit
 * 0x1 and requests a rebind. A later change that the item reports for field id 0 sets the same bit
 * through onFieldChange. executeBindings() then reads the item's value and top padding once and
 * applies the padding, the progress and a formatted content description together.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.ListItem;

public final class FirmwareProgressBinding extends ProgressBarBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout container;
    // 0x1: progress, 0x2: initial bind
    private long mDirtyFlags = -1L;

    public FirmwareProgressBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FirmwareProgressBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ProgressBar) bindings[1]
            );
        this.container = (android.widget.RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // invalidateAll() leaves only bit 0x2. Since 0x3 covers progress and initial bind, the first executeBindings() pass
        // applies padding, progress and description.
        invalidateAll();
    }

    /**
     * Only field id 0 marks the item dirty. Any other field id returns false, which reports no
     * change to the base class.
     */
    private boolean onProgressChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setProgress(@androidx.annotation.Nullable ListItem<Integer> Progress) {
        // Slot 0 is the single slot declared by the base constructor, so later changes from this
        // item arrive as localFieldId 0 in onFieldChange.
        updateRegistration(0, Progress);
        this.progress = Progress;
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
                return onProgressChange(fieldId);
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only id 15 is handled, and any other id returns false. A non-null value that is not a
        // ListItem throws ClassCastException.
        if (15 == variableId) {
            setProgress((ListItem<Integer>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during this pass
        // sets bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String progressDescription;
        int progressValue = 0;
        java.lang.Integer itemValue = null;
        ListItem<java.lang.Integer> item = this.progress;
        int topPaddingRes;

        if ((dirtyFlags & 0x3L) != 0) {
                if (item != null) {
                    itemValue = item.getValue();
                    topPaddingRes = item.getTopPaddingRes();
                } else {
                    topPaddingRes = 0;
                }

                progressDescription = progressBar.getResources().getString(R.string.cd_device_management_firmware_update_progress_bar_value, itemValue);

                progressValue = ViewDataBinding.safeUnbox(itemValue);
        } else {
            progressDescription = null;
            topPaddingRes = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.container, topPaddingRes);
                progressBar.setProgress(progressValue);
                // The content description is set only when the build SDK level is at least 4.
                if (ViewDataBinding.getBuildSdkInt() >= 4) {
                    progressBar.setContentDescription(progressDescription);
                }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The flags are overwritten rather than ORed, so a pending 0x1 is cleared. Both checks
            // in executeBindings() use 0x3, so 0x2 alone still reapplies everything.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // This returns true while any bit is set, including the -1 start value that exists before
        // the constructor calls invalidateAll().
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
