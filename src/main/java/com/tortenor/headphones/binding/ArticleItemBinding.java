/*
 * Declares the binding type for an article list row. It exposes the LinearLayout container and
 * holds the Article a subclass binds, and it inflates item_article through DataBindingUtil with
 * the default component, without attaching it to the parent.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.articles.Article;

public abstract class ArticleItemBinding extends ViewDataBinding {
    public final LinearLayout container;
    protected Article item;

    protected ArticleItemBinding(DataBindingComponent _bindingComponent, View _root, LinearLayout container
    ) {
        // One observed local field, slot 0, which the subclass uses to watch the Article for
        // change notifications.
        super(_bindingComponent, _root, 1
        );
        this.container = container;
    }

    public static ArticleItemBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ArticleItemBinding) DataBindingUtil.inflate(inflater, R.layout.item_article, root, false, DataBindingUtil.getDefaultComponent());
    }
}
