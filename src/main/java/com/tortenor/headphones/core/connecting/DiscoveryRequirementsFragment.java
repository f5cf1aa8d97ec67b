/*
 * Shows the requirements screen that DiscoveryActivity switches to when the BLE discoverer reports
 * an error. The fragment reads the shared discoverer when created and records its screen view once
 * the activity exists. On every resume it checks the location permission and the discoverer error,
 * and moves on to the searching screen once permission is granted and no error remains.
 */
package com.tortenor.headphones.core.connecting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class DiscoveryRequirementsFragment extends BaseDeviceFragment {

    /**
     * Taken from the shared DiscoveryHelper in onCreate, so it is the same discoverer the activity
     * checks.
     */
    private Discoverer discoverer;

    public static DiscoveryRequirementsFragment newInstance() {
        return new DiscoveryRequirementsFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discoverer = com.tortenor.devicelibrary.util.DiscoveryHelper.getInstance().discoverer;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.TURN_ON_BLUETOOTH);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_requirements,container, false).getRoot();
    }

    @Override
    public final void onResume() {
        super.onResume();
        toolbarListener.onStringChanged(null);
        toolbarListener.onBooleanChanged(false);

        FragmentActivity activity = getActivity();
        // Checking in onResume means that returning from system settings or the permission prompt
        // re-tests both conditions without any user action.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (discoverer.getError() == null) {
                // The screen is replaced, not added, and no back-stack entry is made, so back from
                // the searching screen does not return here.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.fragment_container, new SearchingForDeviceFragment())
                        .commit();
            }
        }
    }

}
