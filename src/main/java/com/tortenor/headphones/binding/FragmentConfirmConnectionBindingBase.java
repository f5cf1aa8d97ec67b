/*
 * Holds the message text and the volume image of the confirm-connection layout as public final
 * fields, set once by the concrete binding from its bindings array.
 */
package com.tortenor.headphones.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentConfirmConnectionBindingBase extends ViewDataBinding {

    public final AppCompatTextView messageText;
    public final AppCompatImageView volumeUpImage;

    protected FragmentConfirmConnectionBindingBase(androidx.databinding.DataBindingComponent bindingComponent, View root
            , AppCompatTextView messageText
            , AppCompatImageView volumeUpImage
    ) {
        // No observable fields are registered, so the subclass's onFieldChange(int, Object, int)
        // has no case to handle.
        super(bindingComponent, root, 0);
        this.messageText = messageText;
        this.volumeUpImage = volumeUpImage;
    }
}
