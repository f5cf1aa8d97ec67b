/*
 * Shows the final first-launch page. Its action button hands this page to the listener, which ends
 * the flow by opening the discovery screen. Each time the page resumes, the READY_TO_GO screen
 * view is reported to analytics.
 */
package com.tortenor.headphones.core.oob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ImageTitleBindingBase;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class GetStartedFragment extends BaseOOBFragment {

    public static GetStartedFragment newInstance() {
        return new GetStartedFragment();
    }

    private void onGetStartedClicked(View view) {
        listener.navigate(this);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageTitleBindingBase binding =
                (ImageTitleBindingBase) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_get_started, container, false);

        //noinspection Convert2MethodRef
        binding.actionButton.setOnClickListener(v -> onGetStartedClicked(v));
        return binding.getRoot();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reporting here rather than in onCreateView means that returning to the page counts as
        // another screen view.
        analyticsTracker.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.READY_TO_GO);
    }
}
