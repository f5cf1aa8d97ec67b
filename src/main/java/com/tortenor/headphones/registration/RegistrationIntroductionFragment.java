/*
 * Shows the first registration screen, naming the device model, with a sign-in button and a
 * create-account button. Each button replaces this screen in fragment_container with its target
 * and passes the device identifier on under the shared parcel key. It also adds the change to the
 * back stack, so Back returns here with the reverse slide. Both skip navigation when the fragment
 * has no activity.
 */
package com.tortenor.headphones.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.RegistrationButtonsBinding;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

import java.util.Locale;

public final class RegistrationIntroductionFragment extends RegistrationFragment
{
    /**
     * Stores the identifier under the same key the screens opened from here receive it by.
     */
    public static RegistrationIntroductionFragment newInstance(final DeviceSettingsParcel pDeviceIdentifier)
    {
        final RegistrationIntroductionFragment fragment = new RegistrationIntroductionFragment();

        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",pDeviceIdentifier);
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public final void onActivityCreated(final Bundle pSavedInstanceState)
    {
        super.onActivityCreated(pSavedInstanceState);

        // Reporting here, rather than in onCreateView, means getActivity is already set when
        // trackScreen runs.
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.REGISTRATION_START);
    }

    @Override
    public final View onCreateView(final LayoutInflater pLayoutInflater,final ViewGroup pViewGroup,final Bundle pSavedInstanceState)
    {
        final RegistrationButtonsBinding binding = (RegistrationButtonsBinding) DataBindingUtil.inflate(pLayoutInflater,R.layout.fragment_registration_introduction,pViewGroup,false);

        // The model name from registrationInfoProvider fills the placeholder of the introduction
        // message, formatted with the default locale.
        binding.messageText.setText(String.format(Locale.getDefault(),getString(R.string.REG_001_01),registrationInfoProvider.getModelName()));

        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(getString(R.string.CTA_008));

        // The primary button opens sign-in and the secondary opens account creation.
        binding.primaryButton.setOnClickListener(this::onSignInClicked);
        binding.secondaryButton.setOnClickListener(this::onCreateAccountClicked);

        return binding.getRoot();
    }

    private void onCreateAccountClicked(final View pView)
    {
        final FragmentActivity activity = getActivity();

        if(activity == null)
        {
            // no host activity to navigate from
        }
        else
        {
            final CreateAccountFragment fragment = new CreateAccountFragment();

            final Bundle args = new Bundle();
            args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",deviceIdentifier);
            fragment.setArguments(args);

            // The four animations are enter and exit for this change, then enter and exit when
            // Back pops it.
            activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        }
    }

    private void onSignInClicked(final View pView)
    {
        final FragmentActivity activity = getActivity();

        if(activity == null)
        {
            // no host activity to navigate from
        }
        else
        {
            final SignInFragment fragment = new SignInFragment();

            final Bundle args = new Bundle();
            args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",deviceIdentifier);
            fragment.setArguments(args);

            // commit, unlike the commitAllowingStateLoss used after a password reset, throws if
            // the activity state has already been saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
