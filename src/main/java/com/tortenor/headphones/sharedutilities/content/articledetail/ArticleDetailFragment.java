/*
 * Shows one article, chosen by the "packageIdentifier" argument, as a scrolling list. onCreate
 * builds the adapter and looks the article up in ArticlesMetadata. ArticleDetailModel then fills
 * the adapter with the title and header image, followed by text and image rows. onCreateView
 * attaches that adapter to the RecyclerView. Analytics log an entered event on first creation and
 * a read event the first time the list can scroll no further down.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.cache.PackageNode;
import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.InfoItemLinearLayoutManager;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent.AnalyticsComponent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent.AnalyticsEventType;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue.AnalyticsValueTitle;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager.AnalyticsScreen;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;
import com.tortenor.headphones.sharedutilities.content.ToolbarFragment;

import java.util.ArrayList;

public final class ArticleDetailFragment extends ToolbarFragment {
    /**
     * Read from the arguments in onCreate; it is also sent with each analytics event.
     */
    String packageIdentifier;
    /**
     * Stays null when no article matches the identifier.
     */
    ArticleDetailModel model;
    private ArticleDetailAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article_detail, container, false);

        RecyclerView list = root.findViewById(R.id.article_detail_list);
        list.setLayoutManager(new InfoItemLinearLayoutManager(getContext()));
        // The adapter is created in onCreate, which has to run before this, or the list gets
        // null.
        list.setAdapter(adapter);
        // Logs the article as read once the list reaches its end, then stops listening
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) being false means the list cannot move further down, so
                // its last row is in view.
                if (!recyclerView.canScrollVertically(1)) {
                    analytics.logEvent(
                            new AnalyticsEvent(
                                    AnalyticsComponent.ARTICLES,
                                    AnalyticsEventType.ARTICLE_READ,
                                    new AnalyticsValue<>(AnalyticsValueTitle.METADATA_IDENTIFIER, packageIdentifier)
                            ));
                    // Removing the listener inside its own callback limits the read event to one
                    // per created view.
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });

        setHasOptionsMenu(true);

        // toolbarListener was set in onAttach, which runs before onCreateView, so it is not null
        // here.
        toolbarListener.onStringChanged("");
        return root;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ArticleDetailAdapter();
        Bundle arguments = getArguments();
        // A missing argument bundle throws below, so this fragment must be created with arguments.
        if (arguments != null) {
            packageIdentifier = arguments.getString("packageIdentifier");
            // getInstance throws if ArticlesMetadata.init has not run yet.
            ArticlesMetadata content = ArticlesMetadata.getInstance();
            PackageNode articleMetadata = content.getArticle(packageIdentifier);
            if (articleMetadata != null) {
                String title = articleMetadata.getMetadata("title");
                String text = articleMetadata.getMetadata("text");
                String image = articleMetadata.getMetadata("image");
                // The model appends the title and header image rows to the adapter at once, ahead
                // of any text rows.
                this.model = new ArticleDetailModel(title, text, image, requireContext(), adapter);
            }

            ArticleDetailModel detailModel = model;
            // An empty list drops every tagged block. Tags have to be filtered before splitImages
            // so no tag markers reach the text rows. Without the article the list stays empty.
            if (detailModel != null) {
                detailModel.filterTags(new ArrayList<>());
                detailModel.splitImages();
            }
            // A non-null savedInstanceState means the fragment is being recreated, for example
            // after rotation. The screen view and entered event are therefore logged only once per
            // visit.
            if (savedInstanceState == null) {
                analytics.trackScreen(getActivity(), AnalyticsScreen.ARTICLE);
                analytics.logEvent(
                        new AnalyticsEvent(
                                AnalyticsComponent.ARTICLES,
                                AnalyticsEventType.ARTICLE_ENTERED,
                                new AnalyticsValue<>(AnalyticsValueTitle.METADATA_IDENTIFIER, packageIdentifier)
                        ));
            }
        } else {
            throw new RuntimeException("No argument bundle passed to ArticleDetailFragment");
        }

    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Clears every menu item, so the article screen has no toolbar actions.
        menu.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sends true on every resume; the title was already set to an empty string in
        // onCreateView.
        toolbarListener.onBooleanChanged(true);
    }
}
