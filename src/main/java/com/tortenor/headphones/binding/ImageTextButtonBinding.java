/*
 * Holds the icon, title, subtitle and action button views of an image-text-button layout as public
 * final fields, set once by a subclass constructor.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextButtonBinding extends ViewDataBinding {
  public final Button actionButton;

  public final ImageView icon;

  public final TextView subtitleText;

  public final TextView titleText;

  protected ImageTextButtonBinding(DataBindingComponent _bindingComponent, View _root, ImageView icon,
      TextView titleText, TextView subtitleText, Button actionButton) {
    // No observed fields, so no observable change can mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.icon = icon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionButton = actionButton;
  }
}
