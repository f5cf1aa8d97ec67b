/*
 * Base for data-bound info rows. Subclasses supply the value and layout. The base adds a
 * one-at-a-time device listener guard, shallow copying and value-based equality.
 */
package com.tortenor.headphones.devicemanagement.info;

import androidx.databinding.BaseObservable;

import com.tortenor.devicelibrary.capability.Observable;

import java.beans.PropertyChangeListener;
import java.util.Objects;

public abstract class InfoItem<T> extends BaseObservable implements ListItem<T>, Cloneable {

    /**
     * Shared by subscribe and unsubscribe whatever the command, so while one subscription is
     * active a second subscribe, even for another command, is skipped.
     */
    protected boolean listening;

    @Override
    public abstract T getValue();

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLabelRes() {
        return 0;
    }

    @Override
    public abstract int getLayoutRes();

    protected final void subscribe(Observable device, String command, PropertyChangeListener listener) {
        if(!listening) {
            device.addNamedListener(command, listener);
            listening = true;
        }
    }

    protected final void unsubscribe(Observable device, String command, PropertyChangeListener listener) {
        if(listening) {
            device.removeNamedListener(command, listener);
            listening = false;
        }
    }

    @Override
    public boolean hasValue() {
        return getValue() != null;
    }

    /**
     * Object.clone copies every field into a new instance of the runtime class, including the
     * listening flag. Because the class is Cloneable the exception is not thrown, but if it were
     * caught the result would be null.
     */
    public final InfoItem copy() {
        InfoItem info = null;
        try {
            info = (InfoItem)super.clone();
        }
        catch(CloneNotSupportedException ignored) {
        }
        return info;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Two items are equal when value, label, title and layout all match; a NullPointerException
     * while reading them makes the result false.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof InfoItem)) return false;

        try {
            InfoItem infoContent = (InfoItem)other;

            boolean value = Objects.equals(getValue(), infoContent.getValue());
            boolean description = Objects.equals(getLabelRes(), infoContent.getLabelRes());
            boolean title = Objects.equals(getTitleRes(), infoContent.getTitleRes());
            boolean layout = Objects.equals(getLayoutRes(), infoContent.getLayoutRes());

            return value && description && title && layout;
        }
        catch(NullPointerException e) {
            // Items that fail to compare are treated as different
        }
        return false;
    }

    @Override
    public final int getSpan() {
        return getLayoutRes() * getTopPaddingRes();
    }

}
