/*
 * Builds a locale-specific privacy policy address and opens any given address in a Custom Tab
 * whose toolbar takes an app colour resource.
 */
package com.tortenor.headphones.sharedutilities.content2;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.tortenor.headphones.R;

import java.util.Locale;

public final class PrivacyPolicyLinks {
    public static Uri privacyPolicyUri() {
        Locale locale = Locale.getDefault();

        String uri = String.format("http://policy.vendor.example/%1$s_%2$s", locale.getLanguage(), locale.getCountry()).trim();
        // With language "de" and an empty country, the formatted path ends in "de_"; cutting at
        // the last underscore leaves "de".
        if (uri.endsWith("_")) {
            uri = uri.substring(0, uri.lastIndexOf('_'));
        }

        return Uri.parse(uri);
    }


    public static void openPrivacyPolicy(Activity activity, Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.c2));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, uri);
    }
}
