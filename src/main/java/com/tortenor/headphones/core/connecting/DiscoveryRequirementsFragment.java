package com.tortenor.headphones.core.connecting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.f;
import androidx.fragment.app.e;

import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

/**
 * Shown while the discoverer reports an error; reports the TURN_ON_BLUETOOTH screen.
 */
public final class DiscoveryRequirementsFragment extends BaseDeviceFragment {

    private Discoverer deviceLibrary;

    public static DiscoveryRequirementsFragment newInstance() {
        return new DiscoveryRequirementsFragment();
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The same discoverer instance the activity uses, taken from the shared helper.
        deviceLibrary = com.tortenor.devicelibrary.util.DiscoveryHelper.getInstance().deviceConnection;
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        preferences.trackScreen(k(), FirebaseManager.AnalyticsScreen.TURN_ON_BLUETOOTH);
    }

    @Override
    public final View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return f.a(inflater, R.layout.fragment_discovery_requirements,container).b;
    }

    /**
     * On every call this replaces itself with searching once location permission is granted and
     * the discoverer has no error. The screen can therefore move on without a discoverer state
     * change.
     */
    @Override
    public final void e() {
        super.e();
        toolbarListener.onStringChanged(null);
        toolbarListener.onBooleanChanged(false);

        e activity = k();
        if (androidx.core.app.a_2.a((Context) activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (deviceLibrary.getError() == null) {
                activity.g()
                        .a()
                        .a(android.R.anim.fade_in, android.R.anim.fade_out)
                        .b(new SearchingForDeviceFragment())
                        .b();
            }
        }
    }

}
