/*
 * Holds typed references to the views of an action-button layout: a header text, an icon, a
 * subtitle text and a button. No variable setters are declared, so the class only exposes views.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActionButtonBinding extends ViewDataBinding {
    public final Button actionButton;
    public final TextView headerText;
    public final ImageView iconImage;
    public final TextView subtitleText;

    protected ActionButtonBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, TextView headerText, ImageView iconImage, TextView subtitleText, Button actionButton) {
        // The 0 means no observable slots are tracked, so no data change ever triggers a rebind of
        // this layout.
        super(_bindingComponent, _root, 0);
        this.headerText = headerText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
    }
}
