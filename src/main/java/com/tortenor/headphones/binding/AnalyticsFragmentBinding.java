/*
 * Declares the six views of the analytics screen layout as public final fields, so callers reach
 * the title, description, footer, image and two buttons directly. The concrete subclass resolves
 * each view from its mapped bindings array and passes them in here. This class holds no variables,
 * so it only stores the references and forwards the root to ViewDataBinding.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AnalyticsFragmentBinding extends ViewDataBinding {

    /**
     * Each of these is assigned once in the constructor and never reassigned.
     */
    public final AppCompatTextView descriptionText;
    public final AppCompatImageView imageView;
    public final AppCompatTextView footerText;
    public final AppCompatButton positiveButton;
    public final AppCompatButton negativeButton;
    public final AppCompatTextView titleText;

    protected AnalyticsFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , AppCompatTextView descriptionText
            , AppCompatImageView imageView
            , AppCompatTextView footerText
            , AppCompatButton positiveButton
            , AppCompatButton negativeButton
            , AppCompatTextView titleText
    ) {
        // Zero local fields, so the concrete binding observes nothing and its onFieldChange(int, Object, int) always
        // returns false.
        super(bindingComponent, root, 0);
        this.descriptionText = descriptionText;
        this.imageView = imageView;
        this.footerText = footerText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.titleText = titleText;
    }
}
