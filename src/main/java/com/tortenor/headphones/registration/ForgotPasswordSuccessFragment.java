/*
 * Shows the confirmation that a password reset was sent, under the reset title. Its one button
 * finishes the hosting activity, ending the flow instead of stepping back through the back stack.
 * The screen is reported to analytics once the activity is created.
 */
package com.tortenor.headphones.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class ForgotPasswordSuccessFragment extends BaseDeviceFragment
{
    private void onDoneClicked(final View pView)
    {
        getActivity().finish();
    }

    @Override
    public final void onActivityCreated(final Bundle pSavedInstanceState)
    {
        super.onActivityCreated(pSavedInstanceState);

        firebase.trackScreen(getActivity(),FirebaseManager.AnalyticsScreen.PASSWORD_RESET_SENT);
    }

    @Override
    public final View onCreateView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup, final Bundle pBundle)
    {
        final View root = pLayoutInflater.inflate(R.layout.fragment_forgot_password_success, pViewGroup, false);

        // False here, where the other registration screens pass true.
        toolbarListener.onBooleanChanged(false);
        toolbarListener.onStringChanged(getString(R.string.REG_003_01));
        
        root.findViewById(R.id.forgot_password_success_button).setOnClickListener(this::onDoneClicked);

        return root;
    }
}
