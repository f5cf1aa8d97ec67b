/*
 * Declares the binding type for the article header image row. It holds the HeaderImageItem that a
 * subclass binds, and it inflates item_article_detail_header_image through DataBindingUtil with
 * the default binding component, without attaching it to the parent.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.content.articledetail.HeaderImageItem;

public abstract class ArticleDetailHeaderImageBinding extends ViewDataBinding {
    protected HeaderImageItem item;

    protected ArticleDetailHeaderImageBinding(DataBindingComponent _bindingComponent, View _root) {
        // A local field count of 0 means nothing inside the item is observed, so the view changes
        // only when the item is set again or everything is invalidated.
        super(_bindingComponent, _root, 0
        );
    }

    public static ArticleDetailHeaderImageBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ArticleDetailHeaderImageBinding) DataBindingUtil.inflate(inflater, R.layout.item_article_detail_header_image, root, false,
                DataBindingUtil.getDefaultComponent());
    }
}
