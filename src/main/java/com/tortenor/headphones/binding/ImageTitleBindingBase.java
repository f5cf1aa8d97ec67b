package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base for an image, title and button layout. The 0 passed up means no observed fields, which
 * matches a subclass whose onFieldChange(int, Object, int) always returns false.
 */
public abstract class ImageTitleBindingBase extends ViewDataBinding {
    public final AppCompatButton actionButton;
    public final FrameLayout container;
    public final AppCompatImageView iconImage;
    public final AppCompatTextView titleText;

    protected ImageTitleBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View view, AppCompatImageView appCompatImageView, AppCompatButton appCompatButton, AppCompatTextView appCompatTextView, FrameLayout frameLayout) {
        super(bindingComponent, view, 0);
        this.iconImage = appCompatImageView;
        this.actionButton = appCompatButton;
        this.titleText = appCompatTextView;
        this.container = frameLayout;
    }
}
