/*
 * Holds the label, text switcher, icon and button views of a layout as public final fields.
 * OobPermissionsBinding fills them from its mapped views and sets fonts on the label and button.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TextSwitcherButtonBinding extends ViewDataBinding {
  public final AppCompatButton button;

  public final AppCompatImageView icon;

  public final AppCompatTextView label;

  public final TextSwitcher switcher;

  protected TextSwitcherButtonBinding(DataBindingComponent _bindingComponent, View _root,
      AppCompatTextView label, TextSwitcher switcher, AppCompatImageView icon,
      AppCompatButton button) {
    // No observed fields, so no observable change can mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.label = label;
    this.switcher = switcher;
    this.icon = icon;
    this.button = button;
  }
}
