/*
 * Header image row holding a drawable resource id, which is 0 when no drawable matched the name.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import com.tortenor.headphones.R;

public final class HeaderImageItem implements ArticleItem {
    public int imageResId;

    HeaderImageItem(int resId) {
        imageResId = resId;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_article_detail_header_image;
    }
}
