/*
 * Exposes the device dashboard's list, its frame container and an included connecting layout, plus
 * the view model the layout binds to. The implementing subclass fills in setViewModel and turns
 * view-model changes into list visibility.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.devicemanagement.dashboard.DashboardListViewModel;

public abstract class DashboardListBinding extends ViewDataBinding {
    public final LayoutConnectingBinding layoutConnecting;
    public final RecyclerView deviceList;
    public final FrameLayout container;
    /**
     * Assigned in the subclass's setViewModel, which also registers it for change callbacks.
     */
    protected DashboardListViewModel mViewModel;

    protected DashboardListBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, LayoutConnectingBinding layoutConnecting, RecyclerView deviceList, FrameLayout container) {
        // Two observed slots: the subclass handles slot 0 as the view model and slot 1 as the
        // connecting state.
        super(_bindingComponent, _root, 2);
        this.layoutConnecting = layoutConnecting;
        // layoutConnecting can be null, so it is only made a contained binding when present.
        ViewDataBinding includedBinding = this.layoutConnecting;
        if (includedBinding != null) {
            setContainedBinding(includedBinding);
        }
        this.deviceList = deviceList;
        this.container = container;
    }

    public abstract void setViewModel(DashboardListViewModel viewModel);
}
