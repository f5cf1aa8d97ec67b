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

/**
 * Screen showing firmware release notes for the loaded device.
 */
public final class FirmwareReleaseNotesFragment extends BaseDeviceFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because the device check below depends on it.
        loadDevice();
        DeviceDetailsBinding binding = (DeviceDetailsBinding) androidx.databinding.f.a(inflater,
                R.layout.fragment_firmware_release_notes, container);
        // Without a device, the layout is returned with no details bound.
        if (super.device != null) {
            DeviceMetadata metadata = DeviceMetadata.notifyCleared();
            FirmwareInfo firmwareInfo = metadata.getFirmwareInfo(super.device);
            binding.setDeviceDetails(new ReleaseNotesBinding(firmwareInfo, j().getResources()));
        }
        return binding.b;
    }

    @Override
    public final void e() {
        super.e();
        String title = a(R.string.HPN_003_260);
        super.toolbarListener.setTitle(title);
        super.toolbarListener.setBackEnabled(true);
    }

    @Override
    public final void a(Menu menu) {
        // Clearing the menu leaves this screen without options items.
        menu.clear();
    }

}
