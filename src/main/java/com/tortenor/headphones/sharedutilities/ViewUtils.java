/*
 * Static view helpers. One replaces only the top padding with a dimension resource, three apply a
 * named FontManager typeface to buttons, edit texts and text views, and one sets a content
 * description from a string resource id. Custom fonts are skipped when the default locale's
 * language is Japanese or Chinese.
 */
package com.tortenor.headphones.sharedutilities;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortenor.headphones.sharedutilities.display.FontManager;

import java.util.Locale;

public final class ViewUtils {

    /**
     * Null until shouldUseCustomFont first runs; after that it holds the cached answer, so the
     * locale is read only once.
     */
    private static Boolean useCustomFont;

    public static void setPaddingFromDimen(View v, int dimenRes) {
        // getDimension returns pixels as a float, and the cast truncates it; for example, 12.75
        // becomes 12.
        v.setPadding(v.getPaddingLeft(),
                (int) v.getContext().getResources().getDimension(dimenRes),
                v.getPaddingRight(),
                v.getPaddingBottom());
    }

    public static void setButtonFont(Button button, String fontName) {
        Context c = button.getContext();
        if (shouldUseCustomFont()) {
            button.setTypeface(FontManager.getInstance(c).getTypeface(fontName, c));
        }
    }

    public static void setEditTextFont(EditText editText, String fontName) {
        Context c = editText.getContext();
        if (shouldUseCustomFont()) {
            editText.setTypeface(FontManager.getInstance(c).getTypeface(fontName, c));
        }
    }

    public static void setTextViewFont(TextView textView, String fontName) {
        Context c = textView.getContext();
        // Check for Asian locale
        if (shouldUseCustomFont()) {
            // It's fine, set font
            textView.setTypeface(FontManager.getInstance(c).getTypeface(fontName, c));
        }
    }

    private static boolean shouldUseCustomFont() {
        if (useCustomFont != null) {
            return useCustomFont;
        }
        String language = Locale.getDefault().getLanguage();
        useCustomFont = !"ja".equals(language) && !"zh".equals(language);
        return useCustomFont;
    }

    public static void setContentDescriptionRes(View view, int contentDescriptionId) {
        // An id of 0 sets a null description, which clears any earlier one.
        String contentDescription = (contentDescriptionId != 0) ? view.getContext().getString(contentDescriptionId) : null;
        view.setContentDescription(contentDescription);
    }
}
