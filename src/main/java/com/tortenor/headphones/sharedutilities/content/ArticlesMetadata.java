/*
 * Keeps one process-wide instance that, on first init, builds a MetadataFetcher with itself as the
 * last argument and starts loading at once. It then answers article lookups by searching the
 * inherited deviceList and choosing a language child. init must run with a Context before
 * getInstance, which throws otherwise. init is synchronized, so concurrent first calls still build
 * a single instance.
 */
package com.tortenor.headphones.sharedutilities.content;

import android.content.Context;

import com.tortenor.cache.PackageNode;
import com.tortenor.headphones.sharedutilities.metadata.MetadataBroadcaster;
import com.tortenor.headphones.sharedutilities.metadata.MetadataFetcher;

import java.util.Locale;

public final class ArticlesMetadata extends MetadataBroadcaster {

    private static ArticlesMetadata instance;
    public final MetadataFetcher loader;

    private ArticlesMetadata(Context context) {
        loader = new MetadataFetcher(
                context,
                "%s/dml/getDMLJSON.php?f=headphones_articles",
                "headphones_articles.json",
                "articles_cache",
                this);
        loader.load();
    }

    // Picks the child for the device language, falling back to English
    public static PackageNode localize(PackageNode node) {
        PackageNode localized = node.findChild(Locale.getDefault().getLanguage());
        // Example: with device language "fr" and children "en" and "de", the "fr" lookup is null
        // and the "en" child is returned. If "en" is also missing, the result is null.
        return (localized == null) ? node.findChild("en") : localized;
    }

    public static ArticlesMetadata getInstance() {
        if (instance == null) {
            throw new RuntimeException("ArticlesMetadata had not been initialised. Call init passing in context");
        }
        return instance;
    }

    public static ArticlesMetadata init(Context context) {
        synchronized (ArticlesMetadata.class) {
            if (instance == null) {
                // Later init calls ignore their Context and return the first instance.
                instance = new ArticlesMetadata(context);
            }
        }
        return instance;
    }

    public final PackageNode getArticle(String packageIdentifier) {
        // The first section that holds the identifier wins. Null means no section has it.
        for (PackageNode section : deviceList) {
            if (section.findChild(packageIdentifier) != null) {
                return localize(section.findChild(packageIdentifier));
            }
        }
        return null;
    }
}
