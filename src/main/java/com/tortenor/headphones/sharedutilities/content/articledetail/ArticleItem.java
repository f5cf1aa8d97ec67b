/*
 * A row in the article list; its layout id picks the row's binding.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

public interface ArticleItem {
    int getLayoutId();
}
