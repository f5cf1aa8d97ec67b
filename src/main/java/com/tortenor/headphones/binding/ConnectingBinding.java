/*
 * Declares the views of the device-searching screen and the DiscoveredDeviceList they render.
 * ConnectingBindingImpl maps the views, observes the list and stores it through setState.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.tortenor.headphones.core.connecting.DiscoveredDeviceList;

public abstract class ConnectingBinding extends ViewDataBinding {
  public final LottieAnimationView animation;

  public final Barrier barrier;

  public final AppCompatImageView statusIcon;

  public final AppCompatTextView statusText;

  public final TextSwitcher switcher;

  /**
   * Read by the subclass's executeBindings(); null leaves the switcher text untouched and the
   * status text visible.
   */
  protected DiscoveredDeviceList state;

  protected ConnectingBinding(DataBindingComponent _bindingComponent, View _root, Barrier barrier,
      AppCompatTextView statusText, AppCompatImageView statusIcon, LottieAnimationView animation,
      TextSwitcher switcher) {
    // One observed field: slot 0, in which setState registers the state.
    super(_bindingComponent, _root, 1);
    this.barrier = barrier;
    this.statusText = statusText;
    this.statusIcon = statusIcon;
    this.animation = animation;
    this.switcher = switcher;
  }

  public abstract void setState(DiscoveredDeviceList state);
}
