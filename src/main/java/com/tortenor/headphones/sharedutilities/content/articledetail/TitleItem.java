/*
 * Title row holding the article's title text as given, shown with the title layout.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import com.tortenor.headphones.R;

public final class TitleItem implements ArticleItem {

    public final String title;

    TitleItem(String text) {
        title = text;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_article_detail_title;
    }

}
