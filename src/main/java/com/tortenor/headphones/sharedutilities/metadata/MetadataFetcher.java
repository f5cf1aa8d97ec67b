/*
 * Loads a device metadata tree on a background thread and reports its top-level nodes to one
 * MetadataListener. Both entry points parse the bundled asset as the default file and create the
 * cache directory. Both also build a single CacheUpdater from a server base read from preferences,
 * or a default. load reports the updater's current nodes without asking it to update, while
 * loadAndRefresh registers this object for update callbacks and starts an update. onUpdate and
 * onError turn the outcome into a loaded or cleared notification.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.tortenor.cache.CacheUpdater;
import com.tortenor.cache.MetadataFile;
import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.headphones.sharedutilities.useragent.UserAgent;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class MetadataFetcher implements CacheUpdater.UpdateListener {
    private final String baseUrlFormat;
    final String fileName;
    final String cacheDirName;
    final MetadataListener listener;
    final Context context;

    /**
     * Created by whichever task runs first and then reused by both, keeping the URL it was built
     * with.
     */
    CacheUpdater loader;

    public MetadataFetcher(Context context, String baseUrlFormat, String fileName, String cacheDirName, MetadataListener listener) {
        this.context = context.getApplicationContext();
        this.baseUrlFormat = baseUrlFormat;
        this.fileName = fileName;
        this.cacheDirName = cacheDirName;
        this.listener = listener;
    }

    public final void load() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MetadataFile defaultMetadataFile = MetadataFile.parse(context.getAssets().open(fileName));

                    String cacheDir = context.getCacheDir().getAbsolutePath();
                    File localCache = new File(cacheDir, cacheDirName);
                    localCache.mkdir();

                    if (loader == null) {
                        String url = SharedPreferencesHelper.init(PreferenceManager.getDefaultSharedPreferences(context)).getValue("com.tortenor.headphones.PREFERENCE_KEY_DDS_BASE", String.class);

                        // If there's no url set then use the default one.
                        if (url == null || "".equals(url)) {
                            url = "https://metadata.vendor.example";
                        }

                        // baseUrlFormat must contain one %s, which receives the base; the text
                        // after it forms the path.
                        String metadataFileUrl = String.format(baseUrlFormat, url);


                        loader = new CacheUpdater(new URL(metadataFileUrl), defaultMetadataFile, localCache.getAbsolutePath());
                    }

                    // Delivered on the background thread. An IOException anywhere above skips this
                    // line, and nothing is notified.
                    listener.onMetadataLoaded(loader.root.getChildren());
                } catch (IOException e) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onUpdate(CacheUpdater updater, boolean updated){
        // An update that reports no change is passed on as cleared, not as a reload of the same
        // list.
        if (updated) {
            listener.onMetadataLoaded(updater.root.getChildren());
        } else {
            listener.onMetadataCleared();
        }
    }


    @Override
    public final void onError(Error e) {
        listener.onMetadataCleared();
    }



    public final void loadAndRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MetadataFile defaultMetadataFile = MetadataFile.parse(context.getAssets().open(fileName));

                    String cacheDir = context.getCacheDir().getAbsolutePath();
                    File localCache = new File(cacheDir, cacheDirName);
                    localCache.mkdir();


                    String url = SharedPreferencesHelper.init(PreferenceManager.getDefaultSharedPreferences(context)).getValue("com.tortenor.headphones.PREFERENCE_KEY_DDS_BASE", String.class);

                    // If there's no url set then use the default one.
                    if (url == null || "".equals(url)) {
                        url = "https://metadata.vendor.example";
                    }


                    String metadataFileUrl = String.format(baseUrlFormat, url);

                    // An existing loader keeps its original URL, so a changed preference is
                    // applied only when the first loader is built.
                    if (loader == null) {
                        loader = new CacheUpdater(new URL(metadataFileUrl), defaultMetadataFile, localCache.getAbsolutePath());
                    }
                    loader.listener = MetadataFetcher.this;
                    // Results come back through onUpdate or onError, because this fetcher is set
                    // as the updater's listener first.
                    loader.update(UserAgent.build(context.getString(R.string.APP_001)));
                } catch (IOException e) {

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
