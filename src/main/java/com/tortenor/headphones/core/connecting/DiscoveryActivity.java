/*
 * Runs the device search: it starts discovery and connection handling in onStart and stops them in
 * onStop, and it swaps the container between the searching, requirements and confirm-connection
 * screens as discoverer errors and connection start and stop events arrive. It opens the dashboard
 * as soon as a paired device is present or a new one is added. DiscoveryController holds the
 * timing and analytics state that the callbacks share, and foundDevices gathers each candidate's
 * signal strength for the pairing analytics. Location permission is asked for through a delayed
 * rationale dialog, and the permission result resumes the search.
 */
package com.tortenor.headphones.core.connecting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.connect.CleanupScheduler;
import com.tortenor.devicelibrary.connect.Controllable;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscovererState;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.DeviceConfig;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.capability.Versioned;
import com.tortenor.devicelibrary.util.ConnectionListener;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.BaseActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.tortenor.headphones.sharedutilities.content.SettingsFragment;
import com.tortenor.headphones.sharedutilities.content.articledetail.ArticleDetailFragment;
import com.tortenor.headphones.sharedutilities.articles.ArticleListFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Listens to the device manager from onStart to onStop. Over the same span it is the connection
 * manager's connectionListener when the provider is a DeviceConnectionManager.
 */
public class DiscoveryActivity extends BaseActivity implements DeviceManager.DeviceManagerListener, ConnectionListener {

    /**
     * Both the discoverer and the provider come from the shared DiscoveryHelper in onCreate, so
     * the requirements fragment reads the same discoverer.
     */
    private com.tortenor.devicelibrary.discovery.Discoverer discoverer;
    private com.tortenor.devicelibrary.device.DeviceProvider connectionManager;
    /**
     * Created in onCreate with a new single-thread scheduler, so each activity instance schedules
     * its own timeout report.
     */
    private DiscoveryController discoveryController;
    /**
     * Built on first display and reused afterwards; onDestroy dismisses it so the dialog does not
     * outlive the window.
     */
    private AlertDialog locationRationaleDialog;

    /**
     * Maps each "mac" address reported to onCandidateFound to the latest rssi for it. Empty means
     * no connection error has been reported yet. This class never clears it.
     */
    private final Map<String, Integer> foundDevices = new HashMap<>();

    /**
     * Has the button click-listener signature so that it can be passed as a method reference to
     * the rationale dialog's positive button.
     */
    private void requestLocationPermission(DialogInterface dialog, int id) {

        boolean shouldShowRequestPermissionRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permissionsGranted = androidx.core.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // The rationale flag is also false before the first request, so that request is recorded.
        boolean permissionRequested = SharedPreferencesHelper.getInstance().getValue("com.tortenor.headphones.LOCATION_PERMISSION_REQUESTED_PREFERENCE", Boolean.class);

        // When both flags are false after an earlier request, the user is sent to this app's page
        // in system settings instead of being prompted again.
        if (!permissionsGranted && !shouldShowRequestPermissionRationale && permissionRequested) {
            // The settings intent names this package through a package: URI. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings page out of the history stack and the recents
            // list once the user leaves it.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else {
            // The flag is stored before the prompt, so a later refusal without rationale counts as
            // a repeat and goes to settings. Request code 101 is matched in
            // onRequestPermissionsResult.
            SharedPreferencesHelper.getInstance().putValue("com.tortenor.headphones.LOCATION_PERMISSION_REQUESTED_PREFERENCE", true, Boolean.class);
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        }
    }

    /**
     * transfer picks the message: onCreate passes true for a failed transfer and false for a
     * failed apply.
     */
    private void showFirmwareFailedDialog(boolean transfer) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.HeadphonesDialogDark)
                .setTitle(R.string.ALR_012_01)
                .setMessage(getString(transfer ? R.string.ALR_006_02 : R.string.ALR_007_01))
                .setPositiveButton(R.string.CTA_003, null)
                .create();
        // Outside taps do not dismiss it; the OK button has no listener beyond the default
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Button colour and content description are set after show because the dialog's buttons
        // are only available once it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.c8, null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.cd_ok_button));
    }

    /**
     * Passes the device's settings as a parcel and clears the task so the dashboard becomes the
     * only activity. This activity then finishes with a fade transition.
     */
    private void openDashboard(Device device) {
        final Intent intent = new Intent(DiscoveryActivity.this, DashboardActivity.class);
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceSettingsParcel(device.settings));
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        DiscoveryActivity.this.finish();
    }

    /**
     * Only the first call builds the dialog and later calls show it again. It is not cancelable,
     * so the user must pick a button, and the negative button only closes it.
     */
    private void showLocationRationaleDialog() {
        if (locationRationaleDialog == null) {
            locationRationaleDialog = new AlertDialog.Builder(this, R.style.HeadphonesDialogDark)
                    .setMessage(R.string.OOB_008_01)
                    .setNegativeButton(R.string.CTA_014, null)
                    .setPositiveButton(R.string.CTA_003, this::requestLocationPermission)
                    .create();
            locationRationaleDialog.setCancelable(false);
        }
        locationRationaleDialog.show();
        locationRationaleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(this.getResources(), R.color.c8, null));
        locationRationaleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(this.getResources(), R.color.c8, null));
    }

    /**
     * Opens the dashboard for the first managed device whose mac address is in the stored paired
     * set. Discovery is stopped and the connection manager paused first. For example, after
     * returning from device A's dashboard, A is skipped while a paired B still opens, but a later
     * call opens A again because the extra is gone.
     */
    private void connectToKnownDevice() {
        String returningAddress = "";
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("isReturnedFromDashboard")) {
                returningAddress = intent.getStringExtra("isReturnedFromDashboard");
                // Removing the extra limits the skip to the first check after returning from the
                // dashboard.
                intent.removeExtra("isReturnedFromDashboard");
            }
        }
        Set<String> knownAddresses = SharedPreferencesHelper
                .getInstance()
                .getPairedDevices();
        for (Device device: deviceManager.getDevices()) {
            String address = device.settings.getSetting("mac");
            if (knownAddresses.contains(address) && !Objects.equals(returningAddress, address)) {
                // Stopping also cancels the pending no-discovery report before navigation.
                discoveryController.stop();
                discoveryController.pauseConnectionManager();
                openDashboard(device);
                // Returning after the first match keeps a second dashboard from being opened.
                return;
            }
        }
    }

    @Override
    public final void onStarted() {
    }

    /**
     * Only the first candidate, seen while the map is empty, logs NEW_DEVICE with its name and the
     * seconds since the last startTimeout. Every call then records or overwrites the rssi for its
     * address. For example, candidates A, B and then A again log one event and leave two entries,
     * with A holding its newest rssi.
     */
    @Override
    public final void onCandidateFound(int rssi, String name, String address) {
        if (foundDevices.isEmpty()) {
            discoveryController.analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DISCOVERY,
                    AnalyticsEvent.AnalyticsEventType.NEW_DEVICE,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIME,
                            Integer.valueOf(DiscoveryController.secondsBetween(discoveryController.lastDiscoveryTime, new Date().getTime()))),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, name)));
        }
        foundDevices.put(address, rssi);
    }

    /**
     * Runs when a device joins the manager. It detaches this activity from connection events,
     * stops discovery and clears the discoverer's forced addresses. It then either opens the
     * dashboard or, when an article or settings screen is showing, stays on that screen and drops
     * the device's feature adapters. Pairing analytics are logged after that, in both cases.
     */
    @Override
    public final void onDeviceAdded(Device device) {
        if (connectionManager instanceof com.tortenor.devicelibrary.connect.DeviceConnectionManager) {
            ((com.tortenor.devicelibrary.connect.DeviceConnectionManager) connectionManager).connectionListener = null;
        }

        // Stopping here also cancels the pending timeout report, so no NO_DISCOVERY event follows
        // a found device.
        discoveryController.stop();
        ((BleDiscoverer) discoverer).forcedAddresses.clear();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Article, article-detail and settings screens are not replaced by the dashboard, so the
        // user is not pulled away from reading.
        if (!(fragment instanceof ArticleListFragment) &&
                !(fragment instanceof ArticleDetailFragment) &&
                !(fragment instanceof SettingsFragment)) {
            discoveryController.pauseConnectionManager();
            openDashboard(device);
        } else {
            // Another screen is active, so detach the device's feature listeners
            DeviceConfig deviceConfig = device.getFeature(DeviceConfig.class);
            // Each of the four features may be absent on a device, so each is looked up and
            // null-checked on its own.
            if (deviceConfig != null) {
                deviceConfig.registerAdapter(DeviceConfig.class, null);
            }
            Identified identified = device.getFeature(Identified.class);
            if (identified != null) {
                identified.registerAdapter(Identified.class, null);
            }
            Described described = device.getFeature(Described.class);
            if (described != null) {
                described.registerAdapter(Described.class, null);
            }
            Versioned versioned = device.getFeature(Versioned.class);
            if (versioned != null) {
                versioned.registerAdapter(Versioned.class, null);
            }
        }
        // This marketing name from the firmware metadata is the model logged for EXISTING_DEVICE;
        // an empty name skips that event.
        String name = discoveryController.metadataProvider.getFirmwareInfo(device).getMarketingName();
        String address = device.settings.getSetting( "mac");
        // A device added while confirm-connection is showing, whose address came through
        // onCandidateFound, logs PAIRED with its rssi and the candidate count (3 addresses in the
        // map gives 3). In that case EXISTING_DEVICE is not logged.
        if (fragment instanceof ConfirmConnectionFragment && foundDevices.containsKey(device.settings.getSetting("mac"))) {
            // containsKey was checked in the condition, so get returns a stored rssi here.
            int rssi = foundDevices.get(device.settings.getSetting("mac"));
            int candidates = foundDevices.size();
            discoveryController.analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DISCOVERY,
                    AnalyticsEvent.AnalyticsEventType.PAIRED,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.RSSI, Integer.valueOf(rssi)),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.NUMBER_OF_PAIRING_CANDIDATES,
                            Integer.valueOf(candidates))));
            return;
        }
        // A device with a known product name that never came through onCandidateFound logs
        // EXISTING_DEVICE with the seconds since the last startTimeout.
        if (!name.isEmpty() && !foundDevices.containsKey(address)) {
            discoveryController.analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DISCOVERY,
                    AnalyticsEvent.AnalyticsEventType.EXISTING_DEVICE,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIME,
                            Integer.valueOf(DiscoveryController.secondsBetween(discoveryController.lastDiscoveryTime, new Date().getTime()))),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, name)));
        }
    }

    @Override
    public final void onDeviceRemoved(Device device) {
    }

    @Override
    public final void onDeviceUpdated(Device device) {
    }

    @Override
    public final void onStopped() {
    }

    /**
     * Reacts only to the BLE discoverer. An error moves a searching or confirm screen to the
     * requirements screen and leaves the article and settings screens alone. With no error, a
     * stopped discoverer is restarted if discovery is still meant to be active. A requirements
     * screen is then replaced by the confirm or the searching screen, depending on whether a
     * connection is in progress. onStart also calls this directly when the discoverer has an
     * error.
     */
    @Override
    public final void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (discoverer instanceof BleDiscoverer) {
            com.common.core.error.AccountResponse error = discoverer.getError();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (error != null) {
                if (fragment instanceof SearchingForDeviceFragment || fragment instanceof ConfirmConnectionFragment) {
                    showFragment(fragmentManager, DiscoveryRequirementsFragment.newInstance(), null);
                }
            } else {
                if (discoverer.state.equals(DiscovererState.STOPPED)) {
                    if (discoveryController.discoveryActive) {
                        discoveryController.start();
                    }
                }
                if (fragment instanceof DiscoveryRequirementsFragment) {
                    BaseDeviceFragment pairingFragment = (discoveryController.isConnectionInProgress())
                            ? ConfirmConnectionFragment.newInstance()
                            : SearchingForDeviceFragment.newInstance();
                    showFragment(fragmentManager, pairingFragment, null);
                    // The timeout is restarted because the search starts again from this screen,
                    // so the reported seconds count from here.
                    discoveryController.startTimeout(new Date().getTime());
                    // Runs after the screen switch so that a paired device can still take the user
                    // straight to the dashboard.
                    connectToKnownDevice();
                }
            }
        }
    }

    /**
     * Shows the confirm-connection screen unless it is already showing or the discoverer has an
     * error. Article and settings screens are replaced too. onStart calls this to catch up on a
     * connection that began while the activity was stopped.
     */
    @Override
    public final void onConnectionStarted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof ConfirmConnectionFragment)) {
            if (discoverer.getError() == null) {
                showFragment(fragmentManager, ConfirmConnectionFragment.newInstance(), null);
            }
        }
    }

    /**
     * Returns to the searching screen, or to the requirements screen when the discoverer has an
     * error. Nothing changes if a searching, article or settings screen is already showing.
     */
    @Override
    public final void onConnectionStopped() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof SearchingForDeviceFragment) &&
                !(fragment instanceof ArticleListFragment) &&
                !(fragment instanceof ArticleDetailFragment) &&
                !(fragment instanceof SettingsFragment)) {
            BaseDeviceFragment discoveryFragment;
            if (discoverer.getError() == null) {
                discoveryFragment = SearchingForDeviceFragment.newInstance();
            } else {
                discoveryFragment = DiscoveryRequirementsFragment.newInstance();
            }
            showFragment(fragmentManager, discoveryFragment, null);
        }
    }

    /**
     * From articles or settings, back shows the requirements screen if the discoverer has an
     * error. Otherwise it pops back to the search and re-runs the known-device check. From an
     * article detail it only pops. From any discovery screen it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment instanceof ArticleListFragment || fragment instanceof SettingsFragment) {
            if (discoverer.getError() != null) {
                showFragment(fragmentManager, DiscoveryRequirementsFragment.newInstance(), null,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right, -1, -1);
            } else {
                fragmentManager.popBackStack();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                connectToKnownDevice();
            }
        } else if (fragment instanceof ArticleDetailFragment) {
            fragmentManager.popBackStack();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            finish();
        }
    }

    /**
     * Wires the shared discoverer and provider into a new DiscoveryController, schedules cleanup
     * when the provider supports it, and shows any firmware-failure dialog. On a fresh start only,
     * it also adds the first screen and arranges the permission prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));

        DiscoveryHelper discoveryHelper = DiscoveryHelper.getInstance();
        discoverer = discoveryHelper.discoverer;
        connectionManager = discoveryHelper.deviceRepository;
        // The same provider object serves as the controller's Controllable and stays in
        // connectionManager for listener wiring.
        discoveryController = new DiscoveryController(
                (Controllable) connectionManager,
                FirebaseManager.getInstance(),
                DeviceMetadata.getInstance(),
                deviceManager,
                discoverer,
                Executors.newSingleThreadScheduledExecutor());

        if (connectionManager instanceof CleanupScheduler) {
            ((CleanupScheduler) connectionManager).scheduleCleanup();
        }

        // Display error alert dialog if firmware update failed
        if (getIntent().hasExtra("FIRMWARE_TRANSFER_FAILED")) {
            showFirmwareFailedDialog(true);
        } else if (getIntent().hasExtra("FIRMWARE_APPLY_FAILED")) {
            showFirmwareFailedDialog(false);
        }

        // On recreation the fragment manager restores the previous screen, so adding another here
        // would put two screens in the container. The firmware dialog check above runs before this
        // return, so it also runs on recreation.
        if (savedInstanceState != null) {
            return;
        }
        BaseDeviceFragment discoveryFragment;
        if (discoverer.getError() == null) {
            discoveryFragment = SearchingForDeviceFragment.newInstance();
        } else {
            discoveryFragment = DiscoveryRequirementsFragment.newInstance();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, discoveryFragment)
                .commit();
        if ("production".equals("uiTestingCore")) {
            if (getIntent().getExtras() != null) {
                if (Objects.equals(getIntent().getExtras().get("UI_TESTING_CONNECTION_STAGE"), "Pairing")) {
                    onConnectionStarted();
                }
            }
        }

        // Without location permission, the rationale dialog is posted to the main looper 500 ms
        // later instead of being shown during onCreate.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::showLocationRationaleDialog, 500);
        }
    }

    @Override
    public void onDestroy() {
        if (locationRationaleDialog != null) {
            locationRationaleDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles only request code 101, which requestLocationPermission uses. When permission is
     * granted and the discoverer has no error, the searching screen is shown; if the discoverer
     * still reports an error, it is started again instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty grantResults, as when the request is interrupted, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (discoverer.getError() == null) {
                    showFragment(getSupportFragmentManager(), SearchingForDeviceFragment.newInstance(), null);
                } else {
                    discoverer.start();
                }
            } else {
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    /**
     * Adds the listener before starting discovery, then starts discovery, the 30-second timeout
     * and the connection manager. Next it either runs the known-device check or, on a discoverer
     * error, calls the state handler directly to reach the requirements screen. Connection events
     * were not delivered while stopped, so the shown screen is then matched against
     * isConnectionInProgress.
     */
    @Override
    public void onStart() {
        super.onStart();
        deviceManager.addListener(this);
        discoveryController.start();
        discoveryController.startTimeout(new Date().getTime());
        discoveryController.connectionManager.start();
        if (discoverer.getError() == null) {
            connectToKnownDevice();
        } else {
            onDiscovererStateChanged(deviceManager, discoverer);
        }
        if (connectionManager instanceof com.tortenor.devicelibrary.connect.DeviceConnectionManager) {
            ((com.tortenor.devicelibrary.connect.DeviceConnectionManager) connectionManager).connectionListener = this;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment discoveryFragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (discoveryFragment instanceof DiscoveryRequirementsFragment) {
                // The requirements screen keeps priority over any connection state until the
                // discoverer error clears.
                return;
            }
            boolean connectionInProgress = discoveryController.isConnectionInProgress();
            if (!(discoveryFragment instanceof ConfirmConnectionFragment)) {
                if (connectionInProgress) {
                    onConnectionStarted();
                }
            } else if (!connectionInProgress) {
                // A confirm screen left over from a connection that ended while stopped is
                // replaced through the normal stop path.
                onConnectionStopped();
            }
        }

    }

    /**
     * Detaches the connection listener first so that stopping triggers no screen changes.
     * Discovery and its timeout then stop, the device listener is removed and the connection
     * manager is cancelled.
     */
    @Override
    public void onStop() {
        if (connectionManager instanceof com.tortenor.devicelibrary.connect.DeviceConnectionManager) {
            ((com.tortenor.devicelibrary.connect.DeviceConnectionManager) connectionManager).connectionListener = null;
        }
        discoveryController.stop();
        deviceManager.removeListener(this);
        discoveryController.connectionManager.cancel();
        super.onStop();
    }

}
