/*
 * Declares the binding type for an article text row. It exposes the TextView it fills and holds
 * the TextItem model, and it inflates item_article_detail_text with the default component,
 * unattached.
 */
package com.tortenor.headphones.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.content.articledetail.TextItem;

public abstract class ArticleDetailTextBinding extends ViewDataBinding {
    protected TextItem textModel;
    public final TextView textView;

    protected ArticleDetailTextBinding(DataBindingComponent _bindingComponent, View _root, TextView textView) {
        // No observed local fields: the TextItem's own edits do not reach the view until it is set
        // again or the binding is invalidated.
        super(_bindingComponent, _root, 0
        );
        // The subclass hands in the view it mapped at index 1, so callers can reach it through
        // this public field.
        this.textView = textView;
    }

    public static ArticleDetailTextBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ArticleDetailTextBinding) DataBindingUtil.inflate(inflater, R.layout.item_article_detail_text, root, false,
                DataBindingUtil.getDefaultComponent());
    }
}
