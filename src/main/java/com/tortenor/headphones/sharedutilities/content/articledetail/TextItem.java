/*
 * Text row whose constructor wraps the string in a SpannableStringBuilder. It then runs
 * SpannableMarkup's bold, italic, bullet, colored heading and link passes in that order, with
 * headings using the given size and color.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import android.text.SpannableStringBuilder;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.content2.SpannableMarkup;

public final class TextItem implements ArticleItem {
    public SpannableStringBuilder text;

    TextItem(String text, int headingSize, int headingColor) {
        this.text = new SpannableStringBuilder(text);
        SpannableMarkup.applyBold(this.text);
        SpannableMarkup.applyItalic(this.text);
        SpannableMarkup.applyBullets(this.text, 64, 0.0F);
        SpannableMarkup.applyColoredHeadings(this.text, headingSize, headingColor);
        SpannableMarkup.applyLinks(this.text);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_article_detail_text;
    }
}
