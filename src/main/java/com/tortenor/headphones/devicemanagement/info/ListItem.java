/*
 * Observable row contract; getLayoutRes also serves as the adapter's view type, and hasValue gates
 * ItemsModel's loaded state.
 */
package com.tortenor.headphones.devicemanagement.info;

import androidx.databinding.Observable;

public interface ListItem<T> extends Observable {

    int getTitleRes();

    int getLabelRes();

    int getLayoutRes();

    void startListening();

    void stopListening();

    int getTopPaddingRes();

    boolean hasValue();

    T getValue();

    int getSpan();

}
