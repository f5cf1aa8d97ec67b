package com.tortenor.headphones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.sharedutilities.ValueListener;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.articles.ArticleListFragment;
import com.tortenor.headphones.sharedutilities.content.SettingsFragment;

/**
 * Base of the activities that show device screens in R.id.fragment_container under the app
 * toolbar. Its fragments push the toolbar title and the up button through ValueListener, and its
 * options menu opens the help articles and the settings.
 */
public class BaseActivity extends AppCompatActivity implements ValueListener {

    /**
     * The app's one device manager, from DiscoveryHelper.
     */
    protected DeviceManager deviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
        ViewUtils.setTextViewFont(findViewById(R.id.application_toolbar_title), "Helvetica-Medium");

        deviceManager = DiscoveryHelper.getInstance().discoveryManager;
    }

    @Override
    public void onStringChanged(String value) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is shown in the toolbar's own text view, not as the action bar title.
            actionBar.setDisplayShowTitleEnabled(false);
            final TextView title = findViewById(R.id.application_toolbar_title);
            title.setText(value);
        }
    }

    @Override
    public void onBooleanChanged(boolean value) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(value);
        }
    }

    /**
     * The toolbar's up button does what back does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Help and settings slide in from the right and go on the back stack, so back returns to the
     * screen they were opened from. Both screens clear the menu while they show.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_help) {
            showFragment(getSupportFragmentManager(), ArticleListFragment.newInstance(), "ArticleListFragment",
                    R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            return true;
        } else if (id == R.id.menu_settings) {
            showFragment(getSupportFragmentManager(), SettingsFragment.newInstance(), "SettingsFragment",
                    R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the screen in R.id.fragment_container with no animation. A non-null tag also puts
     * the change on the back stack under that name.
     */
    public void showFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        showFragment(fragmentManager, fragment, tag, -1, -1, -1, -1);
    }

    /**
     * As showFragment(fragmentManager, fragment, tag), with the given enter, exit, pop-enter and
     * pop-exit animations; -1 leaves that one out.
     */
    public void showFragment(FragmentManager fragmentManager, Fragment fragment, String tag,
                             int enter, int exit, int popEnter, int popExit) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 0 is the fragment manager's value for no animation.
        transaction.setCustomAnimations(enter == -1 ? 0 : enter, exit == -1 ? 0 : exit,
                popEnter == -1 ? 0 : popEnter, popExit == -1 ? 0 : popExit);
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (tag != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Goes back from the pushed screen: pops the back stack with the reverse slide, or finishes
     * the activity when nothing is left to pop.
     */
    public void commitFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            finish();
        }
    }
}
