/*
 * Section header row: keeps its group title apart from the inherited title and link, which start
 * null until ArticleListBuilder fills them from the order-0 child.
 */
package com.tortenor.headphones.sharedutilities.articles;

import com.tortenor.cache.PackageNode;

import java.util.List;

public final class ArticleSection extends Article {

    public final String sectionTitle;
    public final boolean first;
    final List<PackageNode> children;

    ArticleSection(String title, boolean first, List<PackageNode> children) {
        super(null, null);
        this.sectionTitle = title;
        this.first = first;
        this.children = children;
    }
}
