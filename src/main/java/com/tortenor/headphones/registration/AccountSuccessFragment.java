/*
 * Shows the account-created screen and then moves the user on to device registration. onCreateView
 * inflates the layout and sets the toolbar through toolbarListener. It also reads the username
 * from the fragment arguments and fills the subtitle with the model name from
 * registrationInfoProvider. The action button calls navigateNext, which swaps in
 * DeviceRegistrationFragment with that username and the inherited deviceIdentifier.
 * onActivityCreated records the screen view for analytics.
 */
package com.tortenor.headphones.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ImageTextButtonBinding;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

/**
 * Fragment which shows the user they have successfully registered an account
 */
public final class AccountSuccessFragment extends RegistrationFragment {
    /**
     * Set in onCreateView and handed on in navigateNext. It is an empty string when the fragment
     * has no arguments, and null when the bundle lacks the "username" key.
     */
    private String username;

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private void navigateNext(final View view) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // addToBackStack lets Back from the next screen pop to this one, using the second pair of
        // slide animations.
        transaction.replace(R.id.fragment_container, DeviceRegistrationFragment.newInstance(deviceIdentifier, username)).addToBackStack(null).commit();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ImageTextButtonBinding binding = (ImageTextButtonBinding) androidx.databinding.DataBindingUtil.inflate(inflater,
                R.layout.fragment_account_success, container, false);

        binding.actionButton.setOnClickListener(view -> navigateNext(view));

        // In RegistrationActivity, onBooleanChanged(false) turns off the Up arrow.
        toolbarListener.onBooleanChanged(false);
        toolbarListener.onStringChanged(getString(R.string.CTA_012));

        final Bundle arguments = this.getArguments();
        username = arguments == null ? "" : arguments.getString("username");

        binding.subtitleText.setText(getString(R.string.REG_006_02, registrationInfoProvider.getModelName()));
        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.ACCOUNT_CREATED_SUCCESS);
    }
}
