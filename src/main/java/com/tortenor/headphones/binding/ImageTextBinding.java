/*
 * Holds typed references to an image, an action icon and a description text. No variable setters
 * are declared, so the class only exposes views.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final AppCompatImageView actionIcon;
    public final AppCompatTextView descriptionText;

    protected ImageTextBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ImageView imageView, AppCompatImageView actionIcon, AppCompatTextView descriptionText) {
        // Zero observed slots: nothing in this binding registers for property changes.
        super(_bindingComponent, _root, 0);
        this.imageView = imageView;
        this.actionIcon = actionIcon;
        this.descriptionText = descriptionText;
    }
}
