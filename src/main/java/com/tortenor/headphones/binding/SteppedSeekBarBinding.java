/*
 * Abstract base for a binding that drives a SteppedSeekBarView from a SelectableItem<Integer>
 * seekValue. It passes one observable slot to ViewDataBinding, and each subclass implements
 * setSeekValue and applies the item's fields to the seek bar.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.customviews.SteppedSeekBarView;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;

public abstract class SteppedSeekBarBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final SteppedSeekBarView seekBar;
    // variables
    protected SelectableItem<Integer> seekValue;
    public abstract void setSeekValue(@androidx.annotation.Nullable SelectableItem<Integer> seekValue);
    protected SteppedSeekBarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, SteppedSeekBarView seekBar) {
        super(bindingComponent, root, 1);
        this.seekBar = seekBar;
    }
}
