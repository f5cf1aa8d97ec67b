/*
 * Builds a `TextItem` from one markup string and checks both its plain text and its spans. The
 * text covers a heading, bold and italic markers, bullet lines and two links.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import com.tortenor.headphones.AppTestRunner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TextItemTest {

    @Test
    public void markupBecomesSpansAndEveryLinkKeepsItsOwnText() {
        Spanned text = new TextItem("#Heading\n*bold* and _italic_\n\u2022 one\n\u2022 two [l:https://a.example/1]first[/l]"
                + " and [l:https://a.example/2]second[/l] end", 40, 0xff0000ff).text;
        assertEquals("Heading\nbold and italic\n one\n two first and second end", text.toString());
        assertEquals("[Heading]", spans(text, AbsoluteSizeSpan.class));
        // The numbers are `StyleSpan` styles: 1 for bold and 2 for italic.
        assertEquals("[bold 1, italic 2]", spans(text, StyleSpan.class));
        // Each bullet span starts at the space the bullet marker left. The second runs to the end,
        // links included.
        assertEquals("[ one,  two first and second end]", spans(text, BulletSpan.class));
        // Each link keeps its own address, so two links on one line do not share a URL.
        assertEquals("[first https://a.example/1, second https://a.example/2]", spans(text, URLSpan.class));
    }

    private static String spans(Spanned text, Class<?> type) {
        List<String> out = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), type)) {
            String covered = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // Appends the style to `StyleSpan`s and the URL to `URLSpan`s, so the asserts see what
            // each span carries.
            out.add(span instanceof StyleSpan ? covered + " " + ((StyleSpan) span).getStyle()
                    : span instanceof URLSpan ? covered + " " + ((URLSpan) span).getURL() : covered);
        }
        return out.toString();
    }
}
