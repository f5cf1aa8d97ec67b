/*
 * Declares the binding type for an article image row. It keeps the ImageItem a subclass binds, and
 * it inflates item_article_detail_image through DataBindingUtil with the default component,
 * without attaching it to the parent.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.content.articledetail.ImageItem;

public abstract class ArticleDetailImageBinding extends ViewDataBinding {
    protected ImageItem item;

    protected ArticleDetailImageBinding(DataBindingComponent _bindingComponent, View _root) {
        // A count of 0 observed local fields means edits inside the ImageItem never trigger a
        // rebind on their own.
        super(_bindingComponent, _root, 0
        );
    }

    public static ArticleDetailImageBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ArticleDetailImageBinding) DataBindingUtil.inflate(inflater, R.layout.item_article_detail_image, root, false,
                DataBindingUtil.getDefaultComponent());
    }
}
