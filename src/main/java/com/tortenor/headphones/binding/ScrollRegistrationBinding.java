/*
 * Declares the continue button, scroll view, title and message of a registration screen, along
 * with a DeviceRegistrationPresenter. RegistrationProgressBindingImpl observes that presenter and
 * reads it when it sets visibilities.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.registration.DeviceRegistrationPresenter;

public abstract class ScrollRegistrationBinding extends ViewDataBinding {
  public final AppCompatButton continueButton;

  public final TextView messageText;

  public final ScrollView scrollView;

  public final TextView titleText;

  /**
   * Null until setState is called; the subclass treats null as not loading.
   */
  protected DeviceRegistrationPresenter state;

  protected ScrollRegistrationBinding(DataBindingComponent _bindingComponent, View _root, AppCompatButton continueButton,
      ScrollView scrollView, TextView titleText, TextView messageText) {
    // One observed field, slot 0, for the presenter.
    super(_bindingComponent, _root, 1);
    this.continueButton = continueButton;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  public abstract void setState(DeviceRegistrationPresenter state);
}
