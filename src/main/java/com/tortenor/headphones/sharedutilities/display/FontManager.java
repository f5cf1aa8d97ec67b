/*
 * Maps font names to files in the assets fonts folder and caches one Typeface per file.
 * getInstance must run first to scan the folder, since getTypeface only finds names already in the
 * static map, whether scanned or added through registerFont; the maps are static and shared by
 * every caller.
 */
package com.tortenor.headphones.sharedutilities.display;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FontManager {

    private static final Map<String, Typeface> typefaces = new HashMap<>();
    private static final Map<String, String> fontFiles = new HashMap<>();
    private static FontManager instance;

    private FontManager(Context context) {
        AssetManager assetManager = context.getResources().getAssets();

        String[] fileNames;
        try {
            fileNames = assetManager.list("fonts");
        } catch (IOException e) {
            // If the folder cannot be listed, only names added through registerFont can be found.
            return;
        }

        for (String fileName : fileNames) {
            String fontName = fileName.substring(0, fileName.lastIndexOf('.'));
            fontFiles.put(fontName, fileName);
            // Each font is stored under its base name and its lower-case form, so
            // "Roboto-Bold.ttf" answers to "Roboto-Bold" and "roboto-bold".
            fontFiles.put(fontName.toLowerCase(Locale.ROOT), fileName);
        }
    }

    public static Typeface getTypeface(String name, Context context) {
        String fontFile = fontFiles.get(name);
        if (fontFile == null) {
            return null;
        }

        // Caching by file means two names for one file share one Typeface.
        if (typefaces.containsKey(fontFile)) {
            return typefaces.get(fontFile);
        } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
            typefaces.put(fontFile, typeface);
            return typeface;
        }
    }

    public static FontManager getInstance(Context context) {
        synchronized (FontManager.class) {
            if (instance == null) {
                instance = new FontManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static void registerFont(String fontName, String assetName) {
        fontFiles.put(fontName, assetName);
    }
}
