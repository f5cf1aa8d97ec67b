/*
 * Shows the confirm-connection screen that DiscoveryActivity puts in its container while a
 * connection is in progress. Creating the view clears the toolbar title and flag and inflates the
 * layout, and once the activity exists a manual-pairing screen view is recorded.
 */
package com.tortenor.headphones.core.connecting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class ConfirmConnectionFragment extends BaseDeviceFragment {


    public static ConfirmConnectionFragment newInstance() {
        return new ConfirmConnectionFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        toolbarListener.onStringChanged(null);
        toolbarListener.onBooleanChanged(false);

        // Passing false for attachToParent leaves adding the returned root to the container to the
        // fragment manager.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_confirm_connection,container, false).getRoot();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.MANUAL_PAIRING);
    }

}
