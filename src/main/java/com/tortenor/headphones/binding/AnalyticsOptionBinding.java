/*
 * Exposes the title, subtitle and toggle views of an analytics option layout as public final
 * fields, which the subclass constructor passes in once from the mapped views.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AnalyticsOptionBinding extends ViewDataBinding {
  public final AppCompatTextView subtitleText;

  public final SwitchCompat toggle;

  public final AppCompatTextView titleText;

  protected AnalyticsOptionBinding(DataBindingComponent _bindingComponent, View _root,
      AppCompatTextView titleText, SwitchCompat toggle, AppCompatTextView subtitleText) {
    // Zero observed fields, so no observable object can mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.titleText = titleText;
    this.toggle = toggle;
    this.subtitleText = subtitleText;
  }
}
