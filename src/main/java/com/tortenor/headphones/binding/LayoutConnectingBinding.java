/*
 * Exposes the connecting screen's progress indicator and message text as public final fields.
 * LayoutConnectingBindingImpl fills them once from its bindings array, and with zero local fields
 * this class observes nothing.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import android.widget.ProgressBar;

public abstract class LayoutConnectingBinding extends ViewDataBinding {
    public final ProgressBar connectingIndicator;
    public final AppCompatTextView connectingText;

    protected LayoutConnectingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , ProgressBar connectingIndicator
            , AppCompatTextView connectingText
    ) {
        super(bindingComponent, root, 0);
        this.connectingIndicator = connectingIndicator;
        this.connectingText = connectingText;
    }
}
