/*
 * Holds the message text, the primary and secondary buttons and their container for a registration
 * button layout. RegistrationButtonsBindingImpl maps these views and sets their fonts.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RegistrationButtonsBinding extends ViewDataBinding {
  public final LinearLayout buttonContainer;

  public final TextView messageText;

  public final AppCompatButton primaryButton;

  public final AppCompatButton secondaryButton;

  protected RegistrationButtonsBinding(DataBindingComponent _bindingComponent, View _root,
      AppCompatButton primaryButton, LinearLayout buttonContainer, TextView messageText,
      AppCompatButton secondaryButton) {
    // Zero observed fields, so no observable change can mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.primaryButton = primaryButton;
    this.buttonContainer = buttonContainer;
    this.messageText = messageText;
    this.secondaryButton = secondaryButton;
  }
}
