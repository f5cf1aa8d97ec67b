/*
 * Tracks whether every item of a device screen has a value. refresh scans the items, watches those
 * still missing one when asked, and sets the loaded flag. Changing that flag notifies observers,
 * and on becoming true it calls onReady and then the listener.
 */
package com.tortenor.headphones.devicemanagement.info;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;

import com.tortenor.devicelibrary.Device;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemsModel extends BaseObservable {

    protected ItemsListener listener;

    public final Device device;

    /**
     * Each change on a watched item reruns refresh(false), which detaches this callback from items
     * that now have a value without attaching new ones.
     */
    private final Observable.OnPropertyChangedCallback changeListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public final void onPropertyChanged(Observable sender, int propertyId) {
            refresh(false);
        }
    };

    public List<ListItem> items;

    public boolean loaded;

    protected ItemsModel(ItemsListener listener, Device device) {
        this.listener = listener;
        this.device = device;
        this.items = new ArrayList<>();
    }

    /**
     * An empty list counts as ready. With forceRequest false, items lacking a value are not newly
     * watched, so only a forced refresh starts watching.
     */
    public final void refresh(boolean forceRequest) {
        boolean ready = true;

        int count = 0;
        for(ListItem item : new ArrayList<>(items)) {
            if(item.hasValue()) {
                item.removeOnPropertyChangedCallback(changeListener);
                count++;
            }
            else {
                if(forceRequest) {
                    item.addOnPropertyChangedCallback(changeListener);
                }
                ready = false;
            }
        }

        setLoaded(ready);
    }

    public void setLoaded(boolean loaded) {
        // Repeated values are ignored, so onReady and onLoaded run once per transition to loaded;
        // a transition back to false only notifies property id 1.
        if(this.loaded == loaded) return;

        this.loaded = loaded;
        notifyPropertyChanged(1);

        if(this.loaded) {
            onReady();
            listener.onLoaded();
        }
    }

    protected void onReady() {
    }

    public void startListeners() {
        for(ListItem item : new ArrayList<>(items)) {
            item.startListening();
        }
    }

    public void stopListeners() {
        for(ListItem item : new ArrayList<>(items)) {
            item.stopListening();
        }
    }

    public final void setListener(ItemsListener listener) {
        this.listener = listener;
    }

    /**
     * isInstance also matches subclasses; returns -1 when no item matches.
     */
    public final int indexOfItem(Class clazz) {
        for(int i = 0; i < items.size(); i++) {
            if(clazz.isInstance(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public interface ItemsListener {
        void onLoaded();

        void onItemsChanged(List<ListItem> items);
    }
}
