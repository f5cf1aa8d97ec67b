/*
 * Hosts the registration screens in a single fragment container and supplies device details to
 * them. On first launch, onCreate looks up the device from the identifier extra and reads its MAC
 * setting and marketing name. It then waits for the Labeled feature's callback, which records the
 * full serial and shows RegistrationIntroductionFragment; without a device the activity finishes
 * at once. On recreation, the three values come from the saved state instead. Fragments drive the
 * toolbar through onStringChanged and onBooleanChanged, and Back is blocked on the success
 * screens.
 */
package com.tortenor.headphones.registration;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ValueListener;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.common.core.callback.ErrorHandler;

/**
 * The root activity for the headphones registration flow.
 */
public class RegistrationActivity extends AppCompatActivity
        implements DeviceManager.DeviceManagerListener, DeviceInfoSource, ValueListener {
    /**
     * Taken from DiscoveryHelper. It resolves the device and holds this activity as a listener
     * between onStart and onStop.
     */
    private DeviceManager deviceManager;
    /**
     * Read by fragments through getModelName. It stays null when the device has no firmware info.
     */
    private String marketingName;
    /**
     * Stays null until the Labeled callback runs.
     */
    private String fullSerial;
    private String macAddress;

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onDeviceAdded(final Device device) {

    }

    @Override
    public final void onDiscovererStateChanged(final DeviceManager manager, final Discoverer discoverer) {

    }

    @Override
    public final void onStringChanged(final String string) {
        // Turns off the action bar's own title and writes the text into the custom toolbar title
        // view instead. Nothing happens without an action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            final AppCompatTextView title = findViewById(R.id.application_toolbar_title);
            title.setText(string);
        }
    }

    @Override
    public final void onBooleanChanged(final boolean action) {
        // Shows or hides the Up arrow and makes sure the bar is visible.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(action);
            getSupportActionBar().show();
        }
    }

    @Override
    public final void onStopped() {

    }

    @Override
    public final void onDeviceRemoved(final Device device) {

    }

    @Override
    public final void onDeviceUpdated(final Device device) {

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves exactly like Back, so the same block on success screens applies.
        onBackPressed();
        return true;
    }

    @Override
    public final String getModelName() {
        return marketingName;
    }

    @Override
    public final String getSerialNumber() {
        return fullSerial;
    }

    @Override
    public final String getMacAddress() {
        return macAddress;
    }

    @Override
    public void onBackPressed() {
        // On AccountSuccessFragment, ForgotPasswordSuccessFragment or RegistrationSuccessFragment,
        // Back is ignored. On any other screen, the default pop or finish runs with the reversed
        // slide animation.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof AccountSuccessFragment) && !(fragment instanceof ForgotPasswordSuccessFragment)
                && !(fragment instanceof RegistrationSuccessFragment)) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ViewUtils.setTextViewFont(findViewById(R.id.application_toolbar_title), "Helvetica-Medium");

        deviceManager = DiscoveryHelper.getInstance().discoveryManager;

        // When recreated, only the three values are restored here. The fragment manager restores
        // the current screen itself, so no fragment is added.
        if (savedInstanceState != null) {
            marketingName = savedInstanceState.getString("marketingName");
            fullSerial = savedInstanceState.getString("fullSerial");
            macAddress = savedInstanceState.getString("macAddress");
        } else {
            final Bundle extras = getIntent().getExtras();

            Device device = null;
            if (extras != null) {
                final DeviceSettingsParcel deviceIdentifier;
                deviceIdentifier = extras.getParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
                if (deviceIdentifier != null) {
                    device = deviceManager.getDevice(deviceIdentifier.settings);
                }
            }

            // If there are no extras, no identifier or no matching device, the activity closes,
            // and the return skips the rest of onCreate.
            if (device == null) {
                finish();
                return;
            }

            macAddress = device.settings.getSetting("mac");

            final FirmwareInfo info = DeviceMetadata.getInstance().getFirmwareInfo(device);
            if (info != null) {
                marketingName = info.getMarketingName();
            }

            // The first screen is added only from this callback, so the container stays empty
            // until it fires.
            final Labeled labelFeature = device.getFeature(Labeled.class);
            if (labelFeature != null) {
                labelFeature.registerAdapter(Labeled.class, new ErrorHandler() {
                    @Override
                    public final void onResult(final Object feature, final Object result) {
                        final Labeled labeled = (Labeled) feature;
                        fullSerial = labeled.getAddress();
                        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // extras is captured from onCreate and is non-null here, because a device
                        // is found only when extras exist.
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment_container, RegistrationIntroductionFragment.newInstance(extras.getParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier"))).commit();
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("marketingName", marketingName);
        outState.putString("fullSerial", fullSerial);
        outState.putString("macAddress", macAddress);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so the manager calls this activity only while it
        // is started.
        deviceManager.addListener(this);
    }

    @Override
    public void onStop() {
        deviceManager.removeListener(this);
        super.onStop();
    }
}
