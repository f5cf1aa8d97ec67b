/*
 * Feeds a flat list of articles and section headers to a RecyclerView, picking one of two
 * data-binding layouts per row by whether the entry is an ArticleSection. Each holder binds its
 * entry and wires the article_cell view so a tap forwards the entry's link to the listener given
 * at construction, which the inner holder reaches through the outer adapter.
 */
package com.tortenor.headphones.sharedutilities.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ArticleItemBinding;
import com.tortenor.headphones.binding.ProductItemBinding;

import java.util.List;

final class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Article> articles;
    final ArticleSelectionListener listener;

    ArticleAdapter(List<Article> articles, ArticleSelectionListener listener) {
        this.articles = articles;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.articles.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 marks a section header and type 1 an ordinary article; onCreateViewHolder depends
        // on exactly these values.
        return this.articles.get(position) instanceof ArticleSection ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Ordinary articles (type 1) get the article item layout; section headers get the product
        // item layout.
        if (viewType == 1) {
            binding = ArticleItemBinding.inflate(inflater, parent);
        } else {
            binding = ProductItemBinding.inflate(inflater, parent);
        }
        return new ArticleViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
        Article article = this.articles.get(position);
        viewHolder.bind(article);
    }

    final class ArticleViewHolder extends RecyclerView.ViewHolder {

        private final ViewDataBinding binding;

        ArticleViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onItemClick(Article article, View v) {
            // Only the link leaves the row; for a section header it is the name ArticleListBuilder
            // copied from the section's order-0 child.
            listener.onPackageSelected(article.link);
        }

        final void bind(Article article) {
            // binds the article to the layout's variable with id 15
            this.binding.setVariable(15, article);

            this.binding.getRoot().findViewById(R.id.article_cell).setOnClickListener(v -> {
                onItemClick(article, v);
            });

            // Applies the new values to the views at once, so a recycled row does not keep the
            // previous entry's text until the next frame.
            this.binding.executePendingBindings();
        }
    }

    interface ArticleSelectionListener {
        void onPackageSelected(String packageIdentifier);
    }
}
