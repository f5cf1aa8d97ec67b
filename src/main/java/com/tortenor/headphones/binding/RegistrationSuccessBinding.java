/*
 * Holds the title, message, icon and done button of the registration success layout as public
 * final fields. RegistrationSuccessBindingImpl fills them from its mapped views.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RegistrationSuccessBinding extends ViewDataBinding {
  public final Button doneButton;

  public final ImageView icon;

  public final TextView messageText;

  public final TextView titleText;

  protected RegistrationSuccessBinding(DataBindingComponent _bindingComponent, View _root, TextView titleText,
      TextView messageText, ImageView icon, Button doneButton) {
    // No observed fields, so no observable change can mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.titleText = titleText;
    this.messageText = messageText;
    this.icon = icon;
    this.doneButton = doneButton;
  }
}
