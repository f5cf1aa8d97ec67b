/*
 * Shows an article as a vertical run of title, header image, text and image rows. Each
 * ArticleItem's layout id doubles as its view type, which onCreateViewHolder maps to the matching
 * data binding. onBindViewHolder then hands the item to that binding. Items are only ever
 * appended, through addItem.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ArticleDetailHeaderImageBinding;
import com.tortenor.headphones.binding.ArticleDetailImageBinding;
import com.tortenor.headphones.binding.ArticleDetailTextBinding;
import com.tortenor.headphones.binding.ArticleDetailTitleBinding;

import java.util.ArrayList;
import java.util.List;

public final class ArticleDetailAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; an adapter position is the index in this list.
     */
    private List<ArticleItem> items = new ArrayList<>();

    ArticleDetailAdapter() {
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: a TextItem yields R.layout.item_article_detail_text, which the switch in
        // onCreateViewHolder turns into a text binding.
        return items.get(position).getLayoutId();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = null;

        switch (viewType) {
            case R.layout.item_article_detail_image:
                binding = ArticleDetailImageBinding.inflate(inflater, parent);
                break;
            case R.layout.item_article_detail_header_image:
                binding = ArticleDetailHeaderImageBinding.inflate(inflater, parent);
                break;
            case R.layout.item_article_detail_text:
                ArticleDetailTextBinding detailTextBinding = ArticleDetailTextBinding.inflate(inflater, parent);
                // LinkMovementMethod lets taps on link spans in the text be handled.
                detailTextBinding.textView.setMovementMethod(LinkMovementMethod.getInstance());
                binding = detailTextBinding;
                break;
            case R.layout.item_article_detail_title:
                binding = ArticleDetailTitleBinding.inflate(inflater, parent);
                break;
        }
        return new ViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        ArticleItem item = items.get(position);
        viewHolder.binding.setVariable(15, item);
        // Runs the pending binding at once, so the row shows this item's data before it is drawn.
        viewHolder.binding.executePendingBindings();
    }

    public final void addItem(ArticleItem item) {
        items.add(item);
        int position = items.size() - 1;
        // Notifies just the appended position, so rows already shown are not rebound. Example: the
        // third item goes in at index 2.
        notifyItemRangeInserted(position, 1);
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
