/*
 * Shows a settings screen with an analytics switch and an underlined "learn more" label. The
 * switch starts from a stored Boolean preference, and flipping it passes the new state to
 * FirebaseManager. The label opens the privacy policy through PrivacyPolicyLinks. On resume it
 * notifies the host through the inherited toolbarListener and clears the options menu.
 */
package com.tortenor.headphones.sharedutilities.content;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.headphones.sharedutilities.content2.PrivacyPolicyLinks;

public final class SettingsFragment extends ToolbarFragment {

    private void onAnalyticsToggled(CompoundButton v, boolean isChecked) {
        FirebaseManager.getInstance().setAnalyticsEnabled(isChecked);
        // Only switching on initialises Crashlytics; switching off just passes false to
        // setAnalyticsEnabled.
        if (isChecked) {
            FirebaseManager.initCrashlytics(requireContext());
        }
    }

    private void onLearnMoreClicked(View v) {
        FragmentActivity activity = getActivity();
        // Nothing opens when getActivity() returns null.
        if (activity != null) {
            PrivacyPolicyLinks.openPrivacyPolicy(activity, PrivacyPolicyLinks.privacyPolicyUri());
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        SwitchCompat analyticsAllowedButton = root.findViewById(R.id.analyticsOptionToggle);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        analyticsAllowedButton.setChecked(prefs.getValue("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", Boolean.class));
        // The listener is attached after setChecked, so restoring the stored value does not run
        // onAnalyticsToggled or reinitialise Crashlytics.
        analyticsAllowedButton.setOnCheckedChangeListener((CompoundButton v, boolean isChecked) -> this.onAnalyticsToggled(v, isChecked));

        AppCompatTextView learnMoreLabel = root.findViewById(R.id.analytics_learn_more_settings);
        // OR-ing the flag adds underlining and keeps every paint flag already set on the label.
        learnMoreLabel.setPaintFlags(learnMoreLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        learnMoreLabel.setOnClickListener((View v) -> this.onLearnMoreClicked(v));

        return root;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Clearing removes every item, so this screen shows no toolbar actions.
        menu.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();
        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(getString(R.string.CTA_006));
        // setHasOptionsMenu(true) makes the fragment take part in menu preparation, which is what
        // gets onPrepareOptionsMenu called.
        setHasOptionsMenu(true);
    }
}
