/*
 * Hosts the first-launch pages in one container and acts as their navigation listener. Each page
 * calls navigate with itself, and the activity swaps in the next page in the fixed order welcome,
 * analytics, permissions, get started. Leaving the get-started page records that the first launch
 * is complete, opens DiscoveryActivity and closes this activity.
 */
package com.tortenor.headphones.core.oob;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.util.Objects;

public class AppOOBActivity extends AppCompatActivity implements AppOOBListener {

    /**
     * When set, the pairing stage extra is passed on to DiscoveryActivity at the end of the flow.
     */
    private boolean forcePairingStage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_oob);

        if ("production".equals("uiTestingCore")
                && getIntent().getExtras() != null
                && Objects.equals(getIntent().getExtras().get("UI_TESTING_CONNECTION_STAGE"), "Pairing")) {
            forcePairingStage = true;
        }

        // A restored state already holds the fragment manager's pages, so the welcome page is
        // added only on a fresh start. Adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.app_oob_container, WelcomeFragment.newInstance(), "WelcomeFragment")
                    .commit();
        }
    }

    @Override
    public final void navigate(Fragment fragment) {
        if (fragment instanceof GetStartedFragment) {
            // Remember that we've seen the OOB screens
            SharedPreferencesHelper.getInstance()
                    .putValue(
                            "com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130",
                            Boolean.TRUE, Boolean.class);
            Intent intent = new Intent(this, DiscoveryActivity.class);

            if (forcePairingStage) {
                intent.putExtra("UI_TESTING_CONNECTION_STAGE", "Pairing");
            }

            startActivity(intent);
            // Finishing removes this activity from the task, so Back from discovery does not
            // return here. Passing 0, 0 turns off the transition animations.
            finish();
            overridePendingTransition(0, 0);
        } else {
            // The first pair slides the new page in from the right when moving forward. The
            // reverse pair plays when the back stack pops, so Back returns to the previous page
            // sliding the other way.
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(
                                    R.anim.slide_in_from_right,
                                    R.anim.slide_out_to_left,
                                    R.anim.slide_in_from_left,
                                    R.anim.slide_out_to_right);

            if (fragment instanceof WelcomeFragment) {
                transaction.replace(
                        R.id.app_oob_container, AnalyticsFragment.newInstance(), "AnalyticsFragment");
            } else if (fragment instanceof AnalyticsFragment) {
                transaction.replace(
                        R.id.app_oob_container,
                        PermissionsFragment.newInstance(),
                        "PermissionsFragment");
            } else if (fragment instanceof PermissionsFragment) {
                transaction.replace(
                        R.id.app_oob_container, GetStartedFragment.newInstance(), "GetStartedFragment");
            }

            transaction.addToBackStack(null).commit();
        }
    }
}
