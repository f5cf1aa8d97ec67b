/*
 * Declares the binding type for an article title row. It holds the TitleItem a subclass binds and
 * inflates item_article_detail_title through DataBindingUtil with the default component, without
 * attaching it to the parent.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.content.articledetail.TitleItem;

public abstract class ArticleDetailTitleBinding extends ViewDataBinding {
    protected TitleItem item;

    protected ArticleDetailTitleBinding(DataBindingComponent _bindingComponent, View _root) {
        // Zero observed local fields, so nothing inside TitleItem triggers a rebind by itself.
        super(_bindingComponent, _root, 0
        );
    }

    public static ArticleDetailTitleBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ArticleDetailTitleBinding) DataBindingUtil.inflate(inflater, R.layout.item_article_detail_title, root, false,
                DataBindingUtil.getDefaultComponent());
    }
}
