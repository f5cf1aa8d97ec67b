package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.rename.RenameViewModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base for the rename screen. The 1 passed up gives one observed field, handled as local id 0. In
 * the subclass, nameInput holds the device name.
 */
public abstract class RenameBindingBase extends ViewDataBinding {
    public final ImageButton clearButton;
    public final TextInputEditText nameInput;
    public final TextInputLayout inputLayout;
    protected RenameViewModel viewModel;

    protected RenameBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View view, TextInputEditText textInputEditText, ImageButton imageButton, TextInputLayout textInputLayout) {
        super(bindingComponent, view, 1);
        this.nameInput = textInputEditText;
        this.clearButton = imageButton;
        this.inputLayout = textInputLayout;
    }

    public abstract void setViewModel(RenameViewModel renameViewModel);
}
