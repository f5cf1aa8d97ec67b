/*
 * Turns the articles metadata tree into the flat list the adapter shows: one ArticleSection per
 * top-level node flagged for Android, placed by its order value, each then followed by articles
 * built from its children. The passes must run in this order because expansion casts every entry
 * already in the list to ArticleSection.
 */
package com.tortenor.headphones.sharedutilities.articles;

import androidx.databinding.BaseObservable;

import com.tortenor.cache.PackageNode;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ArticleListBuilder extends BaseObservable {

    final List<Article> articles;
    private final ArticlesMetadata source;

    ArticleListBuilder(ArticlesMetadata source) {
        this.source = source;
        List<PackageNode> children = source.getDeviceList();

        this.articles = new ArrayList<>();
        parseArticles(children);
        expandSections();
    }

    private void parseArticles(List<PackageNode> children) {
        if (children == null) {
            return;
        }

        Article[] retrievedArticles = new Article[children.size()];

        for (PackageNode child : children) {
            String androidAccessAttribute = child.getMetadata("android");
            // A missing android attribute counts as visible; any value other than a
            // case-insensitive "true" hides the node.
            if (androidAccessAttribute == null ? true : Boolean.valueOf(androidAccessAttribute)
                    .booleanValue()) {
                String title = child.getMetadata("title");
                int order = Integer.parseInt(child.getMetadata("order"));
                List<PackageNode> sectionChildren = child.getChildren();
                // Order is used as the array index, so orders must lie in 0..count-1, and a
                // duplicate order overwrites the earlier section.
                retrievedArticles[order] = new ArticleSection(title, order == 0, sectionChildren);
            }
        }
        this.articles.addAll(new ArrayList<>(Arrays.asList(retrievedArticles)));
        // Drops the slots left empty by hidden nodes.
        this.articles.removeAll(Collections.singleton(null));
    }

    private void expandSections() {
        // Iterates a copy because articles are inserted into the list during the loop.
        for (Article article : new ArrayList<>(this.articles)) {
            ArticleSection section = (ArticleSection) article;
            List<PackageNode> children = section.children;
            // The order-0 child supplies the section's own title and link, so the other children
            // fill slot order-1; orders 0, 1, 2 give a two-element array with the order-1 child
            // first.
            Article[] articleArray = new Article[children.size() - 1];
            for (PackageNode child : children) {
                int order = Integer.parseInt(child.getMetadata("order"));
                PackageNode localizedPackage = ArticlesMetadata.localize(child);
                String listTitle = localizedPackage.getMetadata("listTitle");
                if (order == 0) {
                    section.title = listTitle;
                    section.link = child.name;
                } else {
                    order--;
                    articleArray[order] = new Article(listTitle, child.name);
                }
            }

            this.articles.addAll(this.articles.indexOf(article) + 1, Arrays.asList(articleArray));
        }
    }
}
