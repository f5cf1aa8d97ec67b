/*
 * Keeps the dashboard device list's visibility in step with the view model's loaded field. The
 * setter and field-change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings() then takes and clears those bits under the lock, shows or hides the list, and
 * runs the included connecting layout's pending bindings. invalidateAll() and hasPendingBindings()
 * act on this binding and the included one together.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.dashboard.DashboardListViewModel;
import com.tortenor.headphones.devicemanagement.info.ItemsModel;

public final class DashboardListBindingImpl extends DashboardListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    
    /**
     * Bits: 0x1 means the view model was replaced or changed as a whole, 0x4 means its property id
     * 1 changed, 0x2 means the connecting state changed, and 0x8 is the full pass. Starting at -1
     * keeps everything dirty until the constructor's invalidateAll() narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;
    
    static {
        // The root, at slot 0, holds the include tagged layout_connecting, and that include's
        // binding is stored in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"layout_connecting"},
                new int[]{2},
                new int[]{R.layout.layout_connecting});
        sViewsWithIds = null;
    }

    
    public DashboardListBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 3, sIncludes, sViewsWithIds));
    }

    
    private DashboardListBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root, (LayoutConnectingBinding) _bindings[2], (RecyclerView) _bindings[1], (FrameLayout) _bindings[0]);
        // Clears the binding tags mapBindings used to find these views. The root view is then
        // tagged with this binding.
        this.deviceList.setTag(null);
        this.container.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    /**
     * Slot 0, the view model. Returning true makes the library schedule a rebind; any other id
     * returns false and causes no redraw.
     */
    private boolean onChangeDeviceListState(int id) {
        if (id == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (id == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 lies outside the 0xd mask in executeBindings(), so a change here only leads to the
     * rebind that refreshes the included layout.
     */
    private boolean onChangeConnectingState(int id) {
        if (id == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(DashboardListViewModel viewModel) {
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
        
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeDeviceListState(fieldId);
            }
            case 1: {
                return onChangeConnectingState(fieldId);
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((DashboardListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ItemsModel viewModelDeviceList = this.mViewModel;
        int deviceListVisibility = 0;

        // 0xd = 0x1 | 0x4 | 0x8: a new view model, its property 1, or the full pass. A lone 0x2
        // skips the list update.
        long changedFlags = dirtyFlags & 0xdL;
        if (changedFlags != 0) {
                boolean viewModelLoaded;
                if (viewModelDeviceList != null) {
                    viewModelLoaded = viewModelDeviceList.loaded;
                }
                else {
                    viewModelLoaded = false;
                }
                if (changedFlags != 0) {
                    if(viewModelLoaded) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                // A null view model counts as not loaded. Visibility is VISIBLE (0) when loaded
                // is set and GONE otherwise.
                if (!viewModelLoaded) {
                    deviceListVisibility = View.GONE;
                }
            }

        if ((dirtyFlags & 0xdL) != 0) {
            this.deviceList.setVisibility(deviceListVisibility);
        }
        // Runs whatever bits were set, so the included layout's own pending changes are applied in
        // every pass.
        executeBindingsOn(layoutConnecting);
    }



    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces the bits with 0x8, which lies inside 0xd. The included binding is
            // invalidated too, so both redraw fully.
            mDirtyFlags = 0x8L;
        }
        layoutConnecting.invalidateAll();
        requestRebind();
    }



    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutConnecting.hasPendingBindings()) {
            return true;
        }
        return false;
    }

}
