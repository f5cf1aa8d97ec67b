/*
 * Holds the action button and message text for the button-and-text layout and passes 0 observed
 * fields to ViewDataBinding, matching a subclass whose onFieldChange(int, Object, int) returns
 * false.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonTextBindingBase extends ViewDataBinding {
    public final AppCompatButton actionButton;
    public final TextView messageText;

    protected ButtonTextBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View view, AppCompatButton appCompatButton, TextView textView) {
        super(bindingComponent, view, 0);
        this.actionButton = appCompatButton;
        this.messageText = textView;
    }
}
