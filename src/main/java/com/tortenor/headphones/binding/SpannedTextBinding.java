package com.tortenor.headphones.binding;

import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.Labeled;
import com.tortenor.headphones.devicemanagement.info.ListItem;

/**
 * Base for bindings that show a ListItem<SpannableStringBuilder> in textView, described by a
 * Labeled labeled. Only spannedText has an abstract setter, and the subclass sets labeled
 * by variable id.
 */
public abstract class SpannedTextBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView textView;
    // variables
    protected Labeled labeled;
    protected ListItem<SpannableStringBuilder> spannedText;
    public abstract void setSpannedText(@androidx.annotation.Nullable ListItem<SpannableStringBuilder> spannedText);
    protected SpannedTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.TextView textView) {
        super(bindingComponent, root, 1);
        this.textView = textView;
    }
}
