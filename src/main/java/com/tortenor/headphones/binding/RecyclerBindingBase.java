/*
 * Holds the image and recycler views and the HeadphonesDetailViewModel for RecyclerBinding; the 1
 * passed to ViewDataBinding gives one observed field, which RecyclerBinding.setViewModel()
 * registers as local field 0.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.devicemanagement.devicedetails.HeadphonesDetailViewModel;

public abstract class RecyclerBindingBase extends ViewDataBinding {
    public final ImageView imageView;
    public final RecyclerView recyclerView;
    /**
     * Null until setViewModel() runs; RecyclerBinding then treats the screen as not loaded.
     */
    protected HeadphonesDetailViewModel viewModel;

    protected RecyclerBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View view, RecyclerView recyclerView, ImageView imageView) {
        super(bindingComponent, view, 1);
        this.recyclerView = recyclerView;
        this.imageView = imageView;
    }

    public abstract void setViewModel(HeadphonesDetailViewModel headphonesDetailViewModel);
}
