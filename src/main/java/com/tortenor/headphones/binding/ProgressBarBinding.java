/*
 * Abstract base for a binding that drives a progress bar from a ListItem<Integer> progress. It
 * declares one observable slot, and each subclass implements setProgress and the rebind logic.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.ListItem;

public abstract class ProgressBarBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.ProgressBar progressBar;
    // variables
    protected ListItem<Integer> progress;
    public abstract void setProgress(@androidx.annotation.Nullable ListItem<Integer> progress);
    protected ProgressBarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.ProgressBar progressBar) {
        super(bindingComponent, root, 1);
        this.progressBar = progressBar;
    }
}
