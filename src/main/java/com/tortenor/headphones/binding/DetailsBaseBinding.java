/*
 * Holds the views of a device summary row, namely a background view, an icon in a frame, a title,
 * a subtitle and an info container, plus the DeviceSummaryItem they show, and leaves setItem to
 * the subclass. The views are handed in by the subclass constructor and kept final, so one binding
 * instance keeps the same views. The 1 passed to the superclass reserves one observable slot for
 * watching the item.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.devicemanagement.info.DeviceSummaryItem;

public abstract class DetailsBaseBinding extends ViewDataBinding {

    protected DetailsBaseBinding(DataBindingComponent bindingComponent, View root,
                                 View background,
                                 ImageView icon,
                                 FrameLayout iconContainer,
                                 TextView titleText,
                                 LinearLayout infoContainer,
                                 TextView subtitleText) {
        super(bindingComponent, root, 1);
        this.background = background;
        this.icon = icon;
        this.iconContainer = iconContainer;
        this.titleText = titleText;
        this.infoContainer = infoContainer;
        this.subtitleText = subtitleText;
    }

    public final View background;

    public final ImageView icon;

    public final FrameLayout iconContainer;

    public final TextView titleText;

    public final TextView subtitleText;

    public final LinearLayout infoContainer;

    protected DeviceSummaryItem item;

    public abstract void setItem (DeviceSummaryItem item);

}
