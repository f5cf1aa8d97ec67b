/*
 * Screen shown when a firmware update has completed. newInstance packs the device identifier
 * parcel into the fragment arguments. onCreateView loads the device, inflates the layout and wires
 * the action button to pop the back stack. It then clears the state flags on the device's
 * Identified feature and shows the serial from the Described feature in the toolbar. Later
 * lifecycle callbacks send false to the toolbar's boolean callback, record the success screen in
 * analytics and empty the options menu.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ActionButtonBinding;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager.AnalyticsScreen;

public final class FirmwareUpdateCompletedFragment extends BaseDeviceFragment {

    public static FirmwareUpdateCompletedFragment newInstance(DeviceSettingsParcel identifier) {
        FirmwareUpdateCompletedFragment fragment = new FirmwareUpdateCompletedFragment();
        Bundle bundle = new Bundle();
        // The parcel is stored under a fixed string key and is the only argument this factory
        // sets.
        bundle.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", identifier);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadDevice();
        ActionButtonBinding binding = (ActionButtonBinding) androidx.databinding.DataBindingUtil.inflate(inflater,
                R.layout.fragment_firmware_update_completed, container, false);
        // The button pops the back stack rather than opening another screen.
        binding.actionButton.setOnClickListener((view) -> this.onDoneClicked(view));
        if (super.device != null) {
            Identified identifiedFeature = super.device.getFeature(Identified.class);
            if (identifiedFeature != null) {
                DeviceFeature feature = identifiedFeature.getFeature();
                // Both flags on the identity feature's DeviceFeature are cleared, so any code that
                // reads them afterwards sees the feature as neither initialized nor active.
                feature.initialized = false;
                feature.active = false;
            }
            Described described = device.getFeature(Described.class);
            if (described != null) {
                // The serial becomes the toolbar title here in onCreateView; onResume only sends
                // the boolean, so this title stays in place.
                super.toolbarListener.onStringChanged(described.getSerial());
            }
        }
        return binding.getRoot();
    }

    private void onDoneClicked(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onResume() {
        super.onResume();
        super.toolbarListener.onBooleanChanged(false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the success screen once the activity exists, using the shared analytics helper
        // from the base fragment.
        super.firebase.trackScreen(getActivity(), AnalyticsScreen.FIRMWARE_UPDATE_SUCCESS);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

}
