/*
 * Holds the process lifecycle owner and one observer that refreshes device and article metadata
 * whenever the app starts coming to the foreground. init must be called once with the owner.
 * registerObserver and unregisterObserver add and remove that same observer instance.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;

public final class ProcessLifecycleManager {

    private static ProcessLifecycleManager instance;

    private final LifecycleOwner lifecycleOwner;
    private LifecycleObserver observer;

    private ProcessLifecycleManager(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        observer = new PackagesUpdateLifecycleObserver();
    }

    public static ProcessLifecycleManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("ProcessLifecycleManager had not been initialised. Call init passing in the ProcessLifecycleOwner");
        }
        return instance;
    }

    public static ProcessLifecycleManager init(LifecycleOwner processLifecycleOwner) {
        synchronized (ProcessLifecycleManager.class) {
            if (instance == null) {
                instance = new ProcessLifecycleManager(processLifecycleOwner);
            }
        }
        return instance;
    }

    public final void unregisterObserver() {
        lifecycleOwner.getLifecycle().removeObserver(observer);
    }

    public final void registerObserver() {
        // LifecycleRegistry replays events up to the current state, so registering while already
        // started triggers a refresh at once.
        lifecycleOwner.getLifecycle().addObserver(observer);
    }

    static class PackagesUpdateLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onEnterForeground() {
            // DeviceMetadata.getInstance throws unless init has run, so it must be initialised
            // before the first ON_START after registration.
            DeviceMetadata.getInstance().fetcher.loadAndRefresh();
            ArticlesMetadata.getInstance().loader.loadAndRefresh();
        }
    }
}
