/*
 * Shows the dashboard of one device: a connecting screen with a spinning indicator until the
 * device has loaded, then a list of items supplied by DashboardListViewModel through ItemAdapter.
 * The view model is built only when firmware metadata exists for the device, and it pushes list
 * changes back through onItemsChanged. onLoaded posts showRetirementDialog, which hides the
 * connecting view. A background analytics thread polls for that view to be hidden so it can report
 * how long the connect took, once. The load start time, the reported flag and the hidden-spinner
 * flag are saved in onSaveInstanceState and restored in onCreate, so a recreated fragment keeps
 * them.
 */
package com.tortenor.headphones.devicemanagement.dashboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.headphones.BaseActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.DashboardListBinding;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.devicemanagement.dashboard.summary.BatteryInfoItem;
import com.tortenor.headphones.devicemanagement.devicedetails.DeviceDetailFragment;
import com.tortenor.headphones.devicemanagement.info.ItemAdapter;
import com.tortenor.headphones.devicemanagement.info.ItemsModel;
import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.sharedutilities.InfoItemLinearLayoutManager;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dashboard page of a managed device.
 * It lists the device features that can be configured.
 */
public final class DashboardFragment extends BaseDeviceFragment implements
        ItemAdapter.ItemClickListener, ItemsModel.ItemsListener {

    /**
     * Created in onCreateView only when firmware metadata exists; otherwise it stays null, which
     * onItemsChanged checks.
     */
    private ItemAdapter adapter;
    /**
     * Root of the connecting screen, or null when onCreateView returned the bare layout. Its
     * visibility is the signal the other methods read: anything but GONE means the device is still
     * connecting.
     */
    ScrollView connectingView;
    private DashboardListViewModel viewModel;
    /**
     * Background thread and handler for the connect-time poll started in onCreate; onDestroy
     * clears the handler and quits the thread if it is still alive.
     */
    HandlerThread analyticsThread;
    Handler analyticsHandler;
    /**
     * When the device load began: set on first creation and restored across recreation, so the
     * reported seconds count from the original start.
     */
    Date loadStartTime;

    /**
     * The receiver is registered with this filter in onResume and removed in onPause, so firmware
     * broadcasts are handled only while the fragment is resumed.
     */
    private final IntentFilter firmwareDownloadedFilter = new IntentFilter("com.tortenor.headphones.FIRMWARE_DOWNLOADED");
    private final BroadcastReceiver firmwareReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Captured once, so the callback registered below keeps using this same model.
            final DashboardListViewModel model = viewModel;
            // Without firmware info there is no view model, so no firmware item to refresh.
            if (model == null) {
                return;
            }

            Identified requestProvider = model.device.getFeature(Identified.class);
            if (requestProvider != null) {
                // The broadcast itself changes nothing on screen; the item is touched only inside
                // this adapter's onResult.
                requestProvider.registerAdapter(Identified.class, new ErrorHandler() {
                    @Override
                    public final void onResult(Object event, Object error) {
                        /* Refresh the firmware item when an update applies to this device. */
                        if (model.firmwareInfo.isUpdateAvailable(model.device)) {
                            BatteryInfoItem item = model.summaryItem;
                            // Only an item with Identified is updated: it is flagged, its bound
                            // properties refreshed, and a fresh task created with the item as its
                            // listener.
                            if (item.identified != null) {
                                item.updateReady = true;
                                item.notifyPropertyChanged(6);
                                item.notifyChange();
                                item.firmwareDriver = item.identified.getFeature();
                                item.firmwareDriver.addListener(item);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Written on the analytics thread and read on the main thread; volatile makes the write
     * visible across them. Once true, neither the CONNECTING screen nor the connect time is
     * reported again.
     */
    volatile boolean activityReported;

    /**
     * The settings parcel goes into the arguments bundle, which Android keeps when it recreates
     * the fragment.
     */
    public static DashboardFragment newInstance(final DeviceSettingsParcel deviceSettingsParcel) {

        DashboardFragment fragment = new DashboardFragment();

        /*  Add data to bundle to store settings related to applet. */
        Bundle data = new Bundle();
        data.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceSettingsParcel);

        /* Pass the data to the fragment. */
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, as onCreateView requires; the caller adds
        // the returned root.
        DashboardListBinding binding = (DashboardListBinding) androidx.databinding.DataBindingUtil.inflate(inflater,
                R.layout.fragment_dashboard,
                container, false);

        final View rootView = binding.getRoot();
        Context context = getActivity();
        // Without a device or context the bare layout is returned and connectingView stays null,
        // which onLoaded and onActivityCreated() check.
        if (device == null || context == null) {
            return rootView;
        }

        connectingView = rootView.findViewById(R.id.connecting_view);

        // All list setup depends on this lookup: with no firmware info there is no view model, no
        // adapter and no firmware refresh, but the connecting screen below is still set up.
        FirmwareInfo firmwareInfo = DeviceMetadata.getInstance().getFirmwareInfo(device);
        if (firmwareInfo != null) {
            // Folder under the app cache named after the latest firmware title, handed on to the
            // summary item through the view model.
            File firmwareDir = new File(context.getCacheDir(), "/Firmware/Px/" + firmwareInfo.getLatestTitle());
            // The main-looper handler is where the view model runs its property-change handling.
            viewModel = new DashboardListViewModel(device, this, firmwareInfo, new Handler(Looper.getMainLooper()), SharedPreferencesHelper.getInstance(), firebase, firmwareDir);

            /* Tie the view model's listeners to this fragment's lifecycle */
            getLifecycle().addObserver(viewModel);

            /* Get View object to bind to viewModel */
            binding.setViewModel(viewModel);
            RecyclerView recyclerView = binding.deviceList;
            recyclerView.setLayoutManager(new InfoItemLinearLayoutManager(requireContext()));
            // The adapter starts from the view model's items list; later changes arrive through
            // onItemsChanged.
            adapter = new ItemAdapter(viewModel.items, device, this);
            recyclerView.setAdapter(adapter);
        }

        /* Animate the connecting spinner, hide it if it was already gone */
        View spinner = connectingView.findViewById(R.id.connecting_indicator);
        Animation spinnerAnim = AnimationUtils.loadAnimation(context, R.anim.progress_rotate);
        spinner.startAnimation(spinnerAnim);
        // spinnerGone is restored from saved state in onCreate, so a recreated fragment whose
        // device had already loaded skips the connecting screen.
        if (spinnerGone) {
            connectingView.setVisibility(View.GONE);
        }

        Described nameProvider = device.getFeature(Described.class);
        if (nameProvider != null) {
            TextView connectingText = connectingView.findViewById(R.id.connecting_text);
            // The serial from Described fills the placeholder in the connecting message; without
            // that feature the text is left as the layout has it.
            connectingText.setText(String.format(getString(R.string.HPN_001_03), nameProvider.getSerial()));
        }

        return rootView;
    }

    @Override
    public final void onLoaded() {
        /* While the connecting view is still shown, switch to the dashboard. */
        if (connectingView != null && connectingView.getVisibility() != View.GONE) {
            // Posted to the main looper, so the dialog check and hiding the connecting view run
            // after the current message rather than inside this call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::showRetirementDialog);
            // Adds this fragment as a listener on connectionMonitor; see stopConnecting.
            stopConnecting();
        }
    }

    /**
     * True once the connecting view has been hidden; it is saved and restored, so recreation does
     * not show the spinner again.
     */
    private boolean spinnerGone = false;

    /**
     * Adds this fragment as a listener on connectionMonitor when one is set, and does nothing
     * otherwise.
     */
    private void stopConnecting() {
        if (connectionMonitor != null) {
            connectionMonitor.addListener(this);
        }
    }

    /**
     * The one-time notice shows only while the fragment is added and not hidden, and its root view
     * is attached to a window and visible. Whether or not it shows, the connecting view is then
     * hidden and the dashboard screen is tracked.
     */
    private void showRetirementDialog() {
        if (isAdded() && !isHidden()) {
            View nameTextView = getView();
            if (nameTextView != null
                    && nameTextView.getWindowToken() != null
                    && nameTextView.getVisibility() == View.VISIBLE) {
                // The flag is written in onRetirementDismissed. Both buttons dismiss the dialog,
                // so any way of closing it stops it from appearing again.
                if (!viewModel.preferencesHelper.preferences.getBoolean("com.tortenor.headphones.RETIREMENT_DIALOG_PREFERENCE", false)) {
                    Context context = requireContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HeadphonesDialogLight)
                            .setTitle(R.string.MIG_001_01)
                            .setMessage(R.string.MIG_001_02)
                            .setNegativeButton(R.string.MIG_001_03, null)
                            .setPositiveButton(R.string.MIG_001_04, this::openPlayStore);
                    builder.setOnDismissListener(this::onRetirementDismissed);
                    AlertDialog input = builder.create();
                    input.show();
                    // Button colours can only be set after show(), because getButton returns null
                    // until the dialog is created.
                    input.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.c8, null));
                    input.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.c8, null));
                    input.show();
                }
            }
        }
        // Runs even when no dialog is shown; hiding this view is what the analytics poll started
        // in onCreate waits for.
        connectingView.setVisibility(View.GONE);
        spinnerGone = true;
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.DASHBOARD);
    }

    /**
     * apply() writes to disk in the background, but the in-memory value changes at once, so the
     * next check already sees true.
     */
    private void onRetirementDismissed(DialogInterface dialog) {
        viewModel.preferencesHelper.preferences.edit().putBoolean("com.tortenor.headphones.RETIREMENT_DIALOG_PREFERENCE", true).apply();
    }

    /**
     * Limiting the intent to one package means it fails when that app is missing; the
     * ActivityNotFoundException is caught and the tap does nothing.
     */
    private void openPlayStore(DialogInterface dialogInterface, int i) {
        Context context = requireContext();
        try {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tortenor.headphones.v2"));
            playStoreIntent.setPackage("com.android.vending");
            context.startActivity(playStoreIntent);
        } catch (ActivityNotFoundException exception) { /* NOP */ }
    }

    @Override
    public final void onItemsChanged(List<ListItem> itemList) {
        // Ignored when no adapter was made because firmware info was missing.
        if (adapter != null) {
            adapter.submitItems(itemList);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the CONNECTING screen only while the connecting view is shown and the connect
        // time has not been reported; a restored fragment that already reported skips it.
        if (connectingView != null && connectingView.getVisibility() != View.GONE
                && !activityReported) {
            Activity activity = getActivity();
            firebase.trackScreen(activity, FirebaseManager.AnalyticsScreen.CONNECTING);
        }
    }

    @Override
    public final void onItemClick(ListItem item) {
        // Only the summary item opens a detail page; a click on any other item, or from an
        // activity that is not a BaseActivity, does nothing.
        if (item instanceof BatteryInfoItem) {
            FragmentActivity activity = requireActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                // The detail page is keyed by deviceIdentifier, and the four slide animations are
                // passed on in this order.
                DeviceDetailFragment mainFragment = DeviceDetailFragment.newInstance(deviceIdentifier);
                baseActivity.showFragment(activity.getSupportFragmentManager(), mainFragment, "dashboardFragmentTag",
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (device == null) {
            return;
        }

        // Resets the toolbar listener's string to null and its flag to false on every resume.
        toolbarListener.onStringChanged(null);
        toolbarListener.onBooleanChanged(false);
        Activity activity = getActivity();
        if (activity == null) {
            (new Object[1])[0] = getClass().getSimpleName();
        } else {
            // Registered here and unregistered in onPause(). The IllegalArgumentException caught there
            // covers the case where no activity was present at registration.
            activity.registerReceiver(firmwareReceiver, firmwareDownloadedFilter);
        }
        // With Connectable present and the connecting view still shown, the fragment waits for the
        // load. With the view gone and the device connected, it registers again through
        // stopConnecting. In every other case, including a device with no Connectable feature, the
        // activity goes back to discovery.
        if (activity instanceof DashboardActivity) {
            DashboardActivity dashboard = (DashboardActivity) activity;
            Connectable connectProvider = device.getFeature(Connectable.class);
            if (connectProvider != null) {
                if (connectingView.getVisibility() != View.GONE) {
                    return;
                } else if (connectProvider.isConnected()) {
                    stopConnecting();
                    return;
                }
            }

            /* If the device isn't connected then we need to go back to discovery. */
            dashboard.returnToDiscovery();
        }
    }

    @Override
    public final void onPause() {
        // The IllegalArgumentException thrown for a receiver that was never registered is
        // swallowed, so a pause after a resume without an activity does not crash.
        try {
            Activity activity = getActivity();
            if (activity == null) {
                (new Object[1])[0] = getClass().getSimpleName();
            } else {
                getActivity().unregisterReceiver(firmwareReceiver);
            }
        } catch (IllegalArgumentException exception) { /* NOP */ }
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /* Storing the time at which the load of the device is initiated, if the activity is
         * recreated like on screen rotation then use the time to compare and report */
        outState.putString("DurationToLoadItems", loadStartTime == null ? null : loadStartTime.toString());
        outState.putBoolean("isTheActivityReported", activityReported);
        outState.putBoolean("isConnectedSpinnerGone", spinnerGone);
    }

    @Override
    public final void onDestroy() {
        // Drops the pending poll and stops the analytics thread if the connect time was never
        // reported; quitSafely lets messages already due finish first.
        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacksAndMessages(null);
        }
        if (analyticsThread != null  && analyticsThread.isAlive()) {
            analyticsThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a device nothing is set up: no load time is recorded and no analytics thread
        // runs.
        if (device == null) {
            return;
        }
        if (savedInstanceState == null) {
            // First creation starts the connect clock now.
            loadStartTime = new Date();
        } else {
            spinnerGone = savedInstanceState.getBoolean("isConnectedSpinnerGone");
            // The pattern matches the text Date.toString() produced in onSaveInstanceState. A
            // saved null or missing value falls back to the current date string, and a parse
            // failure restarts the clock now; in both cases the reported time counts from this
            // creation.
            SimpleDateFormat presentDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.UK);
            try {
                loadStartTime = presentDateFormat.parse(savedInstanceState.getString("DurationToLoadItems", new Date().toString()));
            } catch (ParseException exception) {
                loadStartTime = new Date();
            }
            activityReported = savedInstanceState.getBoolean("isTheActivityReported");
        }
        // The poll starts only when the device has Described and the time was not already reported
        // before recreation.
        if (!activityReported && device != null && device.hasFeature(Described.class)) {
            analyticsThread = new HandlerThread("analytics_handler_thread");
            analyticsThread.start();
            analyticsHandler = new Handler(analyticsThread.getLooper());
            /* Poll until the connecting view is gone, then report the connect time once. */
            analyticsHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Repeats every 100 ms while the connecting view is missing or still shown;
                    // once activityReported is set, the chain stops.
                    if (connectingView == null
                            || connectingView.getVisibility() != View.GONE
                            || activityReported) {
                        if (activityReported) {
                            analyticsHandler.removeCallbacksAndMessages(this);
                        } else {
                            analyticsHandler.postDelayed(this, 100);
                        }
                        return;
                    }
                    // Whole seconds since load start, truncated: 4,700 ms elapsed gives 4.
                    int seconds = (int) TimeUnit.
                            MILLISECONDS.
                            toSeconds(new Date().getTime() - loadStartTime.getTime());
                    // Looked up again on the analytics thread; the model name comes from the
                    // metadata of this firmware info's device.
                    FirmwareInfo metadataInformation = DeviceMetadata.
                            getInstance().
                            getFirmwareInfo(device);
                    String modelOfDevice = metadataInformation.device.getMetadata("model");
                    firebase.logEvent(
                            new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DISCOVERY,
                                    AnalyticsEvent.AnalyticsEventType.CONNECT,
                                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIME, seconds),
                                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelOfDevice)));
                    // After logging, the thread is shut down and the flag is set, so the event is
                    // sent once per fragment, even across recreation.
                    analyticsHandler.removeCallbacks(this);
                    analyticsThread.quitSafely();
                    activityReported = true;
                }
            });
        }
    }
}
