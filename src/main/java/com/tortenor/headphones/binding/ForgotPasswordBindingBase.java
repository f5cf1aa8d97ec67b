/*
 * Holds the forgot-password views and the PasswordResetPresenter for ForgotPasswordBinding, which
 * reads viewModel in executeBindings() and assigns it only through setViewModel().
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.registration.PasswordResetPresenter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ForgotPasswordBindingBase extends ViewDataBinding {
    public final AppCompatButton submitButton;
    public final TextInputEditText emailInput;
    /**
     * Located by resource id rather than by binding tag, so the subclass leaves its tag untouched.
     */
    public final TextInputLayout emailInputLayout;
    public final AppCompatTextView titleText;
    /**
     * Null until setViewModel() runs.
     */
    protected PasswordResetPresenter viewModel;

    protected ForgotPasswordBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View view, AppCompatTextView appCompatTextView, AppCompatButton appCompatButton, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        // The 1 matches the single local field id, 0, that ForgotPasswordBinding handles in onFieldChange(int,
        // Object, int).
        super(bindingComponent, view, 1);
        this.titleText = appCompatTextView;
        this.submitButton = appCompatButton;
        this.emailInput = textInputEditText;
        this.emailInputLayout = textInputLayout;
    }

    /**
     * ForgotPasswordBinding implements this by registering the presenter as observed field 0,
     * storing it and setting dirty bit 1.
     */
    public abstract void setViewModel(PasswordResetPresenter passwordResetPresenter);
}
