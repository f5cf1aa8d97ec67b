/*
 * Shows the help article list and opens an article's detail screen when a row is tapped.
 * onCreateView builds the list from the shared ArticlesMetadata instance through
 * ArticleListBuilder and hands it to an ArticleAdapter with this fragment as listener, so each tap
 * comes back through onPackageSelected. The toolbar title and flag are pushed on every resume, and
 * a screen view is recorded once the activity is created.
 */
package com.tortenor.headphones.sharedutilities.articles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager.AnalyticsScreen;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;
import com.tortenor.headphones.sharedutilities.content.ToolbarFragment;
import com.tortenor.headphones.sharedutilities.content.articledetail.ArticleDetailFragment;

import java.util.List;

public final class ArticleListFragment extends ToolbarFragment implements ArticleAdapter.ArticleSelectionListener {

    public static ArticleListFragment newInstance() {
        return new ArticleListFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_list, container, false);

        // Recycler view
        RecyclerView recyclerView = rootView.findViewById(R.id.article_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Divider decoration
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoration);

        ArticlesMetadata articlesMetadata = ArticlesMetadata.getInstance();
        // The list is rebuilt from the metadata each time the view is created rather than kept
        // across view recreation.
        ArticleListBuilder builder = new ArticleListBuilder(articlesMetadata);
        List<Article> articles = builder.articles;
        ArticleAdapter adapter = new ArticleAdapter(articles, this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item, so this screen shows no toolbar options.
        menu.clear();
    }

    @Override
    public final void onPackageSelected(String packageIdentifier) {
        FragmentActivity activity = getActivity();
        // A tap after the fragment is detached has no activity to navigate with, so it is ignored.
        if (activity == null) {
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
        Bundle arguments = new Bundle();
        // ArticleDetailFragment receives the tapped link under the packageIdentifier key.
        arguments.putString("packageIdentifier", packageIdentifier);
        articleDetailFragment.setArguments(arguments);

        transaction.replace(R.id.fragment_container, articleDetailFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        analytics.trackScreen(getActivity(), AnalyticsScreen.ARTICLES_LIST);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.toolbarListener.onStringChanged(getString(R.string.HLP_001_01));
        // Requested on each resume so the menu is prepared again and onPrepareOptionsMenu clears
        // it.
        setHasOptionsMenu(true);
        this.toolbarListener.onBooleanChanged(true);
    }
}
