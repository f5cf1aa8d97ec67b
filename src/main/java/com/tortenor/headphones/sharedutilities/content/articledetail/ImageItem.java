/*
 * Inline image row holding a drawable resource id resolved from an [i:name] marker.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import com.tortenor.headphones.R;

public final class ImageItem implements ArticleItem {
    public int imageResId;

    ImageItem(int resId) {
        imageResId = resId;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_article_detail_image;
    }
}
