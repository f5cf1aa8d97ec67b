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
    private String username;

    /**
     * Pushes the device registration step onto the back stack, passing the identifier and the
     * username received from account creation. With no activity attached, nothing is navigated.
     */
    private void navigateNext(final View view) {
        final FragmentActivity activity = k();
        if (activity == null) {
            (new Object[1])[0] = n();
            return;
        }
        final FragmentTransaction transaction = activity.g().a();

        // The first pair slides forward. The second pair mirrors the slide used by the activity's
        // back press.
        transaction.a(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        transaction.b(DeviceRegistrationFragment.newInstance(deviceIdentifier, username)).a((String) null).b();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ImageTextButtonBinding binding = (ImageTextButtonBinding) androidx.databinding.f.a(inflater,
                R.layout.fragment_account_success, container);

        binding.actionButton.setOnClickListener(view -> navigateNext(view));

        toolbarListener.onBooleanChanged(false);
        toolbarListener.onStringChanged(a(R.string.CTA_012));

        // Empty when the fragment has no arguments. A bundle without the "username" key still
        // gives null.
        final Bundle arguments = this.p;
        username = arguments == null ? "" : arguments.getString("username");

        // The model name can be null if the host had no metadata for the device.
        binding.subtitleText.setText(a(R.string.REG_006_02, registrationInfoProvider.getModelName()));
        return binding.b;
    }

    @Override
    public final void c(final Bundle savedInstanceState) {
        super.c(savedInstanceState);
        preferences.logScreenView(k(), FirebaseManager.AnalyticsScreen.ACCOUNT_CREATED_SUCCESS);
    }
}
