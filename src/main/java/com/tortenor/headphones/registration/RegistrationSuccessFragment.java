/*
 * Shows the last registration screen. On creation it sends false and a title string to
 * toolbarListener, fills the confirmation text with the model name from registrationInfoProvider,
 * and records a screen view. Pressing OK returns RESULT_OK with an empty Intent to the host
 * activity and finishes it.
 */
package com.tortenor.headphones.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

/**
 * Onboarding success screen fragment.
 */
public final class RegistrationSuccessFragment extends RegistrationFragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_success, container, false);
        toolbarListener.onBooleanChanged(false);
        toolbarListener.onStringChanged(getString(R.string.CTA_008));

        // Display confirmation
        ((TextView) rootView.findViewById(R.id.registered_textview))
                .setText(getString(R.string.REG_007_01, registrationInfoProvider.getModelName()));

        // Set up OK button
        rootView.findViewById(R.id.success_ok_button).setOnClickListener(this::closeActivity);

        FirebaseManager.getInstance().trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.REGISTER_SUCCESS);

        // The layout is inflated with attachToRoot false and has no parent yet, so getRootView
        // returns the inflated layout itself.
        return rootView.getRootView();
    }

    /**
     * The null check covers a click that arrives after the fragment has left its activity.
     */
    private void closeActivity(final View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }
}
