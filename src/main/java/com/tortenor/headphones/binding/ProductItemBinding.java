/*
 * Declares the binding type for a product row in an article. It exposes the container and a name
 * TextView, and holds an ArticleSection as the product to bind. It inflates item_article_product
 * with the default binding component, without attaching it to the parent. The concrete subclass
 * decides how the section fills the views.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.articles.ArticleSection;

public abstract class ProductItemBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final TextView nameView;
    protected ArticleSection product;

    protected ProductItemBinding(DataBindingComponent _bindingComponent, View _root, LinearLayout container, TextView nameView
    ) {
        // A count of 1 reserves one observed local field, which lets a subclass watch the product
        // for change notifications.
        super(_bindingComponent, _root, 1
        );
        this.container = container;
        this.nameView = nameView;
    }

    public static ProductItemBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ProductItemBinding) DataBindingUtil.inflate(inflater, R.layout.item_article_product, root, false, DataBindingUtil.getDefaultComponent());
    }
}
