/*
 * Declares the views of a sign-in form and a SignInPresenter variable that a subclass stores
 * through setViewModel. The views are the email and password fields with their layouts, an error
 * text and a submit button.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.registration.SignInPresenter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RegistrationFormBinding extends ViewDataBinding {
  public final TextInputEditText emailInput;

  public final TextInputLayout emailLayout;

  public final TextView errorText;

  public final TextInputEditText passwordInput;

  public final TextInputLayout passwordLayout;

  public final AppCompatButton submitButton;

  /**
   * Left to subclasses to set and read; this class never touches it.
   */
  protected SignInPresenter viewModel;

  protected RegistrationFormBinding(DataBindingComponent _bindingComponent, View _root,
      TextInputEditText emailInput, TextInputLayout emailLayout, TextView errorText,
      TextInputEditText passwordInput, TextInputLayout passwordLayout,
      AppCompatButton submitButton) {
    // The 1 tells ViewDataBinding to reserve one observed field slot.
    super(_bindingComponent, _root, 1);
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.errorText = errorText;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.submitButton = submitButton;
  }

  public abstract void setViewModel(SignInPresenter viewModel);
}
