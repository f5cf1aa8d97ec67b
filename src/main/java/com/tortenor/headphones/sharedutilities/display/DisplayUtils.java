/*
 * Converts dp and sp to pixels from the display metrics.
 */
package com.tortenor.headphones.sharedutilities.display;

import android.content.res.Resources;

public final class DisplayUtils {

    public static float dpToPx(Resources resources, float dp) {
        // 160 dpi is the baseline density, so at 480 dpi 10 dp gives 30 px.
        return (resources.getDisplayMetrics().densityDpi / 160.0F) * dp;
    }

    public static int spToPx(Resources resources, int sp) {
        return (int) (sp * resources.getDisplayMetrics().scaledDensity);
    }
}
