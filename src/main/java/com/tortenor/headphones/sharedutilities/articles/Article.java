/*
 * Plain list row: a display title plus the link handed on when tapped.
 */
package com.tortenor.headphones.sharedutilities.articles;

import androidx.databinding.BaseObservable;

public class Article extends BaseObservable {

    public String title;
    String link;

    Article(String title, String link) {
        this.title = title;
        this.link = link;
    }
}
