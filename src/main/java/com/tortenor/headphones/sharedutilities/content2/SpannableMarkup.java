/*
 * Turns inline markup in a SpannableStringBuilder into spans, editing it in place: *bold*,
 * _italic_, # headings and • bullets that run to the end of the line, and [l:url]text[/l] links.
 * Each pass attaches a span and then deletes the marker characters, so later text shifts left. It
 * then re-reads the string and resumes searching near the last hit with indexOfFrom.
 */
package com.tortenor.headphones.sharedutilities.content2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpannableMarkup {
    /**
     * Adds fromIndex back to the tail search to give an absolute index. When fromIndex is at or
     * past the last character it returns -1, so a marker in the final position is not found from
     * there.
     */
    public static int indexOfFrom(String in, String search, int fromIndex) {
        if (fromIndex >= in.length() - 1) {
            return -1;
        }
        int location = in.substring(fromIndex).indexOf(search);
        return location == -1 ? -1 : location + fromIndex;
    }

    public static void applyBold(SpannableStringBuilder sp) {
        String str = sp.toString();
        int start = str.indexOf('*');
        int end = indexOfFrom(str, "*", start + 1);
        while (start >= 0 && end >= 0) {
            // The span is set before the markers go, so it shrinks with the deletions. In "a*b*c"
            // the span [1,3) covers "*b"; deleting index 1 leaves it on "b" at [1,2). The closing
            // star, now at end - 1, is then removed to give "abc".
            sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.replace(start, start + 1, "");
            sp.replace(end - 1, end, "");
            str = sp.toString();
            start = indexOfFrom(str, "*", end);
            end = indexOfFrom(str, "*", start + 1);
        }
    }

    public static void applyItalic(SpannableStringBuilder sp) {
        String str = sp.toString();
        int start = str.indexOf('_');
        int end = indexOfFrom(str, "_", start + 1);
        while (start >= 0 && end >= 0) {
            sp.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.replace(start, start + 1, "");
            sp.replace(end - 1, end, "");
            str = sp.toString();
            start = indexOfFrom(str, "_", end);
            end = indexOfFrom(str, "_", start + 1);
        }
    }

    // Links are written as [l:url]text[/l]
    public static void applyLinks(SpannableStringBuilder sp) {
        Matcher open = Pattern.compile("\\[l:(.+?)]").matcher(sp);
        Matcher close = Pattern.compile("\\[/l]").matcher(sp);
        while (open.find() && close.find()) {
            // Pairs the first opener with the first closer. The closer is removed first so the
            // opener's offsets stay valid, and new matchers are built because the text changed.
            // "[l:u]hi[/l]" becomes "hi" with a URLSpan to u.
            sp.setSpan(new URLSpan(open.group(1)), open.end(), close.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.replace(close.start(), close.end(), "");
            sp.replace(open.start(), open.end(), "");
            open = Pattern.compile("\\[l:(.+?)]").matcher(sp);
            close = Pattern.compile("\\[/l]").matcher(sp);
        }
    }

    public static void applyColoredHeadings(SpannableStringBuilder sp, int textSize, int color) {
        String str = sp.toString();
        int start = str.indexOf('#');
        while (start >= 0) {
            int newline = str.substring(start).indexOf('\n');
            // The span includes the '#' and stops before the newline or at the end of the text;
            // removing the '#' trims it to the heading words.
            int end = newline >= 0 ? start + newline : sp.length();
            sp.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.replace(start, start + 1, "");
            str = sp.toString();
            start = indexOfFrom(str, "#", start);
        }
    }

    // Each bullet span runs to the end of its line, or to the end of the text
    public static void applyBullets(SpannableStringBuilder sp, int textSize, final float yOffsetPx) {
        String str = sp.toString();
        int start = str.indexOf('\u2022');
        while (start >= 0) {
            int end = str.substring(start).indexOf("\n");
            // textSize is passed as the BulletSpan gap width. The override hands the standard
            // drawing a top reduced by yOffsetPx, which moves where the bullet is placed.
            sp.setSpan(new BulletSpan(textSize) {
                @Override
                public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, boolean first, Layout layout) {
                    super.drawLeadingMargin(canvas, paint, x, dir, (int) (top - yOffsetPx), baseline, bottom, charSequence, start, end, first, layout);
                }
            }, start, end >= 0 ? start + end : sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.replace(start, start + 1, "");
            str = sp.toString();
            start = indexOfFrom(str, "\u2022", start);
        }
    }

    // Bold, italic, bullets and links, the same passes as an article text row except the headings
    public static void apply(SpannableStringBuilder sp, int bulletGap, final float yOffsetPx) {
        // Runs in this order, so '*' and '_' are treated as markers everywhere, including inside
        // [l:...] targets, before links are resolved.
        applyBold(sp);
        applyItalic(sp);
        applyBullets(sp, bulletGap, yOffsetPx);
        applyLinks(sp);
    }
}
