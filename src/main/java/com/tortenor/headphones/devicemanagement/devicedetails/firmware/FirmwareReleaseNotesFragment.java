/*
 * Shows firmware release notes. onCreateView loads the device and inflates the release-notes
 * layout; when a device is present it binds a ReleaseNotesBinding built from that device's
 * firmware info and the context resources. onResume sets the toolbar title to the release-notes
 * string and sends true to the toolbar's boolean callback. onPrepareOptionsMenu removes every menu
 * item.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.DeviceDetailsBinding;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

public final class FirmwareReleaseNotesFragment extends BaseDeviceFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadDevice must run before super.device is read below. If the device stays null, the
        // inflated layout is returned with no binding variable set.
        loadDevice();
        DeviceDetailsBinding binding = (DeviceDetailsBinding) androidx.databinding.DataBindingUtil.inflate(inflater,
                R.layout.fragment_firmware_release_notes, container, false);
        if (super.device != null) {
            DeviceMetadata metadata = DeviceMetadata.getInstance();
            FirmwareInfo firmwareInfo = metadata.getFirmwareInfo(super.device);
            binding.setDeviceDetails(new ReleaseNotesBinding(firmwareInfo, requireContext().getResources()));
        }
        return binding.getRoot();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String title = getString(R.string.HPN_003_260);
        super.toolbarListener.onStringChanged(title);
        super.toolbarListener.onBooleanChanged(true);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

}
