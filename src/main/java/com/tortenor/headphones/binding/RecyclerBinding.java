/*
 * Binds a relative-layout screen that holds an image and a recycler view to a
 * HeadphonesDetailViewModel, switching between the two on the model's loaded flag. setViewModel()
 * or setVariable(13, ...) registers the model as observed local field 0 and sets bit 1; property
 * changes 0 and 1 come back through onFieldChange() as bits 1 and 2, and invalidateAll() sets bit
 * 4. executeBindings() recomputes both visibilities whenever any of those bits is pending and
 * clears the image's animation once the image is hidden.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.devicemanagement.devicedetails.HeadphonesDetailViewModel;

public final class RecyclerBinding extends RecyclerBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the view model was replaced or field 0 changed. Bit 2 means field 1 changed, and
     * bit 4 means a full rebind from invalidateAll(). The constructor calls invalidateAll(), which replaces the -1 with 4.
     */
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    public RecyclerBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private RecyclerBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the root layout, 1 the image and 2 the recycler view.
        super(bindingComponent, view, (RecyclerView) bindings[2], (ImageView) bindings[1]);
        this.mDirtyFlags = -1;
        this.recyclerView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    private boolean onFieldChanged(int fieldId) {
        // A true return asks ViewDataBinding for a rebind; property ids other than 0 and 1 return
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 1) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    public final void setViewModel(HeadphonesDetailViewModel headphonesDetailViewModel) {
        // Registering under local field 0 routes this model's property changes to onFieldChange().
        updateRegistration(0, headphonesDetailViewModel);
        this.viewModel = headphonesDetailViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(13);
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
        if (13 != variableId) {
            return false;
        }
        setViewModel((HeadphonesDetailViewModel) variable);
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HeadphonesDetailViewModel headphonesDetailViewModel = this.viewModel;
        // Starts as 0, which is View.VISIBLE, so the image stays shown unless loaded is true.
        int imageVisibility = 0;
        long changedFlags = dirtyFlags & 7;
        int recyclerVisibility;
        if (changedFlags != 0) {
            boolean loaded;
            // A null model counts as not loaded: the recycler is GONE and the image VISIBLE.
            if (headphonesDetailViewModel != null) {
                loaded = headphonesDetailViewModel.loaded;
            } else {
                loaded = false;
            }
            if (changedFlags != 0) {
                long flags;
                long branchFlag;
                if (loaded) {
                    // These branch bits sit above 7 and are not read again in this method.
                    flags = dirtyFlags | 16;
                    branchFlag = 64;
                } else {
                    flags = dirtyFlags | 8;
                    branchFlag = 32;
                }
                dirtyFlags = flags | branchFlag;
            }
            // Example: loaded true gives recycler VISIBLE and image GONE, which then clears the
            // image animation; loaded false gives recycler GONE and leaves the image VISIBLE.
            recyclerVisibility = loaded ? View.VISIBLE : View.GONE;
            if (loaded) {
                imageVisibility = View.GONE;
            }
        } else {
            recyclerVisibility = 0;
        }
        // Same mask as the computation above, so both views are written only with freshly computed
        // values.
        if ((dirtyFlags & 7) != 0) {
            this.recyclerView.setVisibility(recyclerVisibility);
            View image = this.imageView;
            image.setVisibility(imageVisibility);
            // Stop the loading animation once the image is hidden
            if (imageVisibility == 8) {
                image.clearAnimation();
            }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone still passes mask 7, so a full rebind recomputes visibility from the
            // current model.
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
