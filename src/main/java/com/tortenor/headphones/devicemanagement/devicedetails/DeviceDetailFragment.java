/*
 * Shows the detail screen for one headphone device: a RecyclerView of info items held by
 * HeadphonesDetailViewModel, a rename menu item, and dialogs for factory reset, info notices and
 * firmware results. The view model reports firmware progress through the ViewCallbacks methods,
 * and the fragment locks or unlocks the list, the toolbar up button and rename to match, posting
 * most of that work to the main looper. A firmware update starts from an item click, which starts
 * the update service, swaps progress items into the list and calls apply on the driver with the
 * cached firmware file. onCreate must run before onCreateView, since it sets metadata,
 * firmwareFile and viewModel, which the view setup reads; receivers for phone battery and firmware
 * downloads are registered in onResume and released in onPause.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.firmware.GranularFirmwareDriverService;
import com.tortenor.devicelibrary.firmware2.FirmwareDriver;
import com.tortenor.headphones.BaseActivity;
import com.tortenor.headphones.LaunchActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.RecyclerBindingBase;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.devicemanagement.DashboardActivity;
import com.tortenor.headphones.devicemanagement.info.ActionableItem;
import com.tortenor.headphones.devicemanagement.info.BaseActionableItem;
import com.tortenor.headphones.devicemanagement.info.ButtonItem;
import com.tortenor.headphones.devicemanagement.info.ItemAdapter;
import com.tortenor.headphones.devicemanagement.info.ItemsModel;
import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.devicemanagement.info.TextItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareProgressItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareReleaseNotesFragment;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareStageItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareUpdateCompletedFragment;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareVersionItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.PhoneLowBatteryItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.ReleaseNotesLinkItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.UpdateFirmwareButtonItem;
import com.tortenor.headphones.devicemanagement.devicedetails.identity.MacAddressItem;
import com.tortenor.headphones.devicemanagement.devicedetails.identity.SerialNumberItem;
import com.tortenor.headphones.devicemanagement.devicedetails.reset.FactoryResetItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate.FirmwareFailureListener;
import com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate.FirmwareUpdateTracker;
import com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate.IdleFirmwareListener;
import com.tortenor.headphones.devicemanagement.rename.RenameFragment;
import com.tortenor.headphones.registration.RegistrationActivity;
import com.tortenor.headphones.sharedutilities.InfoItemLinearLayoutManager;
import com.tortenor.headphones.sharedutilities.NotificationChannels;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.metadata.ProcessLifecycleManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Acts as the item click target for the adapter, the list listener for the view model, the view
 * model's view callbacks and the detail update listener, so each of these routes back into this
 * one fragment.
 */
public final class DeviceDetailFragment extends BaseDeviceFragment implements ItemAdapter.ItemClickListener, ItemsModel.ItemsListener, HeadphonesDetailViewModel.ViewCallbacks, DetailUpdateListener {
    /**
     * Built once in onCreate and kept while it is non-null; it owns the item list that the adapter
     * shows.
     */
    private HeadphonesDetailViewModel viewModel;
    /**
     * Created lazily by onDetailsChanged; until then onResume and onPause skip it.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * ACTION_BATTERY_CHANGED, whose level and scale extras the battery receiver turns into a
     * percentage.
     */
    private final IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    private ItemAdapter adapter;
    /**
     * The three dialogs are built on first use and reused afterwards, then dismissed in
     * onDestroyView.
     */
    private AlertDialog factoryResetDialog;
    private AlertDialog infoDialog;
    private AlertDialog firmwareDialog;
    /**
     * Cache path of the latest firmware image, set in onCreate and handed to apply when an update
     * starts.
     */
    private File firmwareFile;
    private MenuItem renameMenuItem;

    private ImageView spinner;
    private ActionBar actionBar;
    private FirmwareInfo metadata;
    /**
     * Firmware driver of the device, set from the Identified result in onCreateView or from
     * restored state in onCreate; isFirmwareBusy and the completed state read it.
     */
    private ValueFeature firmwareDriver;

    /**
     * Broadcast action for a finished firmware download, received by deviceReceiver while the
     * fragment is resumed.
     */
    private final IntentFilter firmwareFilter = new IntentFilter("com.tortenor.headphones.FIRMWARE_DOWNLOADED");
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A broadcast can arrive before onCreate has built the view model, and then there is
            // nothing to update.
            if (viewModel == null) {
                return;
            }
            // While an update is running the version shown is left alone; otherwise the latest
            // firmware info for this device is fetched again and pushed into the view model.
            if (!viewModel.isFirmwareBusy()) {
                FirmwareInfo firmwareInfo = DeviceMetadata.getInstance().getFirmwareInfo(device);
                viewModel.setFirmwareInfo(firmwareInfo);
            }
        }
    };
    /**
     * Last rename state asked for; kept so onCreateOptionsMenu can apply it when the menu is built
     * after the state changed.
     */
    private boolean renameVisible = true;

    /**
     * Packs the device identifier into the arguments under the same key used for the registration,
     * rename and release notes screens.
     */
    public static DeviceDetailFragment newInstance(DeviceSettingsParcel deviceIdentifier) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Positive button action of the firmware result dialog when it was built while the device was
     * not connected.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        returnToDashboard();
    }

    /**
     * Does nothing when the item has no reset feature; otherwise logs the analytics event with the
     * model before asking the device to reset.
     */
    private static void performFactoryReset(FactoryResetItem resetItem, DialogInterface dialog, int which) {
        if (resetItem.resetFeature != null) {
            FirebaseManager.getInstance().logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.DEVICE_MANAGEMENT,
                    AnalyticsEvent.AnalyticsEventType.FACTORY_RESET, new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL,
                    resetItem.deviceModel)));
            resetItem.resetFeature.reset();
        }
    }

    /**
     * Replaces this screen with the update completed screen, but only while attached and hosted by
     * a BaseActivity, since showFragment lives there.
     */
    private void showDetailFragment() {
        FragmentActivity activity = getActivity();
        if (isAdded()) {
            if (activity != null) {
                if (activity instanceof BaseActivity) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    ((BaseActivity) activity)
                            .showFragment(fragmentManager, FirmwareUpdateCompletedFragment.newInstance(deviceIdentifier), "headphonesDetailFragmentTag", R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            }
        }
    }

    /**
     * Only a DashboardActivity host can go back to discovery; any other host leaves the screen as
     * it is.
     */
    private void returnToDashboard() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).returnToDiscovery();
        }
    }

    /**
     * Run through showInstallFailedState: re-enables the list, up button and rename, then shows the
     * update dialog with the install failure message.
     */
    private void onInstallFailed() {
        adapter.setItemsExpanded(true);
        showUpdateDialog(false);
        if (toolbarListener == null) {
            (new Object[1])[0] = isAdded();
        } else {
            toolbarListener.onBooleanChanged(true);
        }

        setRenameEnabled(true);
    }

    /**
     * Run through showTransferFailedState: the same as onInstallFailed except that the dialog shows
     * the transfer failure message.
     */
    private void onTransferFailed() {
        adapter.setItemsExpanded(true);
        showUpdateDialog(true);
        if (toolbarListener == null) {
            (new Object[1])[0] = isAdded();
        } else {
            toolbarListener.onBooleanChanged(true);
        }

        setRenameEnabled(true);
    }

    /**
     * Locks the list, the up button and rename while an update runs; the failure and completed
     * paths undo each of these.
     */
    private void disableControls() {
        adapter.setItemsExpanded(false);
        if (toolbarListener == null) {
            (new Object[1])[0] = isAdded();
        } else {
            toolbarListener.onBooleanChanged(false);
        }

        setRenameEnabled(false);
    }

    /**
     * Hides the spinner
     */
    private void hideSpinner() {
        // Stops the rotation started in onCreateView before hiding the view.
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
    }

    /**
     * The argument picks the transfer failure message when true and the install failure message
     * when false.
     */
    private void showUpdateDialog(boolean transferFailed) {
        Context context = getContext();
        if (context == null) {
            (new Object[1])[0] = isAdded();
        } else {
            // The dialog is built once, so the button action chosen here holds for every later
            // show, even if the connection state has changed since.
            if (firmwareDialog == null) {
                AlertDialog.Builder builder = (new AlertDialog.Builder(context, R.style.HeadphonesDialogDark)).setTitle(R.string.ALR_012_01);
                DeviceDetailFragment listenerRef = this;
                DialogInterface.OnClickListener listener = null;
                // The OK button returns to the dashboard only when the device has no Connectable
                // feature or is not connected; otherwise the listener is null and the button just
                // closes the dialog.
                if (device.getFeature(Connectable.class) == null || !device.getFeature(Connectable.class).isConnected()) {
                    listener = (dialog, which) -> listenerRef.onDialogOk(dialog, which);
                }

                firmwareDialog = builder.setPositiveButton(R.string.CTA_003, listener).create();
            }

            // Not cancellable by back or outside touch, so the user has to press the button.
            firmwareDialog.setCancelable(false);
            firmwareDialog.setCanceledOnTouchOutside(false);
            firmwareDialog.setMessage(getString(transferFailed ? R.string.ALR_006_02 : R.string.ALR_007_01));
            firmwareDialog.show();
            // Button styling follows show(), because AlertDialog creates its buttons when first
            // shown.
            firmwareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
            firmwareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.cd_ok_button));
        }
    }

    /**
     * When the menu does not exist yet, only renameVisible is recorded and onCreateOptionsMenu
     * applies it later.
     */
    private void setRenameEnabled(boolean enabled) {
        if (renameMenuItem == null) {
            (new Object[1])[0] = enabled;
        } else {
            // The icon is swapped as well as the enabled flag, so the disabled state is also
            // visible.
            renameMenuItem.setIcon(enabled ? R.drawable.rename : R.drawable.rename_disabled);
            renameMenuItem.setEnabled(enabled);
        }

        renameVisible = enabled;
    }

    /**
     * True when a driver is known and reports available or enabled; with no driver yet it is
     * false.
     */
    public final boolean isFirmwareBusy() {
        return firmwareDriver != null && (firmwareDriver.isAvailable() || firmwareDriver.isEnabled());
    }

    /**
     * Posting to the main looper lets the view model call this from any thread, since the adapter
     * and menu are only touched on the main thread.
     */
    @Override
    public final void showUpdatingState() {
        (new Handler(Looper.getMainLooper())).post(() -> disableControls());
    }

    @Override
    public final void showUpdateCompletedState() {
        // Runs directly rather than posted, so it relies on being called on the main thread.
        adapter.setItemsExpanded(true);
        if (toolbarListener == null) {
            (new Object[1])[0] = isAdded();
        } else {
            toolbarListener.onBooleanChanged(true);
        }

        setRenameEnabled(true);
        // Controls are unlocked first; with no driver known the completed screen is not shown.
        if (firmwareDriver == null) {
            return;
        }

        // Only an active driver leads on to the completed screen, which is posted so it runs after
        // the current call returns.
        if (firmwareDriver.active) {
            (new Handler(Looper.getMainLooper())).post(() -> showDetailFragment());
        }

    }

    /**
     * Posted to the main looper for the same reason as showUpdatingState, since it shows a dialog
     * and changes the list.
     */
    @Override
    public final void showTransferFailedState() {
        (new Handler(Looper.getMainLooper())).post(() -> onTransferFailed());
    }

    @Override
    public final void showInstallFailedState() {
        (new Handler(Looper.getMainLooper())).post(() -> onInstallFailed());
    }

    /**
     * Creates and registers the phone battery receiver on the first call only; later calls see it
     * non-null and do nothing, leaving onResume and onPause to handle it.
     */
    @Override
    public final void onDetailsChanged() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // A missing extra gives -1, and the check below skips the reading so a zero or
                    // negative scale never divides.
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    if (level >= 0 && scale > 0) {
                        // Percentage of charge; for example level 30 with scale 100 gives 30.0,
                        // and level 45 with scale 50 gives 90.0.
                        float batteryPct = (float) (level * 100) / scale;
                        if (viewModel != null) {
                            HeadphonesDetailViewModel model = viewModel;
                            // Compared against the integer read from the registry under the
                            // required phone battery key, with "50" passed as the second argument;
                            // a running update suppresses the warning.
                            if (batteryPct < model.deviceRegistry.getInt("com.tortenor.headphones.PREFERENCE_KEY_REQUIRED_PHONE_BATTERY",
                                    "50") && !model.isFirmwareBusy()) {
                                // The low battery warning goes in front of the update notice
                                BaseActionableItem shownItem;
                                // When the battery warning item is already listed it is taken out,
                                // the phone item is added, and the warning item is added back, so
                                // both are listed; otherwise only the phone item is added. Only
                                // the last insert passes true.
                                if (model.items.contains(model.batteryWarningItem)) {
                                    model.removeItem(model.batteryWarningItem, false);
                                    model.insertItem(model.phoneLowBatteryItem, false);
                                    shownItem = model.batteryWarningItem;
                                } else {
                                    shownItem = model.phoneLowBatteryItem;
                                }
                                model.insertItem(shownItem, true);
                                return;
                            }
                            // Charge at or above the threshold, or an update in progress, removes
                            // the phone low battery item.
                            model.removeItem(model.phoneLowBatteryItem, true);
                        }
                    }
                }
            };
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Registered only when attached to an activity; if not, the receiver is still kept
                // and onResume registers it later.
                activity.registerReceiver(batteryReceiver, batteryFilter);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through data binding so the layout can bind the view model set below.
        RecyclerBindingBase binding = (RecyclerBindingBase) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_headphones_detail, container, false);
        Context context = getContext();
        this.spinner = binding.imageView;
        // The spinner rotates until the view model reports loaded, which leads to hideSpinner.
        spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_rotate));
        actionBar = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        boolean toolbarIconVisible = true;
        // Restores the rename and up button states written by onSaveInstanceState; without saved
        // state both stay enabled.
        if (savedInstanceState != null) {
            renameVisible = savedInstanceState.getBoolean("renameMenuItemVisibility");
            toolbarIconVisible = savedInstanceState.getBoolean("toolbarUpIconVisibility");
        }

        // The list, adapter and firmware listener are only set up with a device; with no device
        // the screen gets just the spinner and the toolbar state.
        if (device != null) {
            Described described = device.getFeature(Described.class);
            if (described != null) {
                // The toolbar shows the serial from the Described feature when the device has one.
                toolbarListener.onStringChanged(described.getSerial());
            }

            binding.setViewModel(viewModel);
            RecyclerView recyclerView = binding.recyclerView;
            recyclerView.setLayoutManager(new InfoItemLinearLayoutManager(requireContext()));
            List<ListItem> items = viewModel.items;
            // The adapter shares the view model's list and sends clicks to onItemClick.
            adapter = new ItemAdapter(items, device, this);
            recyclerView.setAdapter(adapter);
            // The view model observes this fragment's lifecycle, so it follows its start and stop
            // events.
            getLifecycle().addObserver(viewModel);
            Identified identified = device.getFeature(Identified.class);
            if (identified != null) {
                identified.registerAdapter(Identified.class, new ErrorHandler() {
                    @Override
                    public final void onResult(Object source, Object value) {
                        // Takes the firmware driver from the Identified result; metadata is set
                        // here because onCreate filled it under the same device check.
                        firmwareDriver = (ValueFeature) ((Identified) source).getFeature();
                        // When the firmware check passes and the driver is available or enabled,
                        // an update is running, so the list is collapsed; otherwise a driver that
                        // is active and, as a FirmwareDriver, not failed means an update already
                        // finished and the completed screen is shown.
                        if (metadata.ensureFirmwareReady(device, firmwareFile)) {
                            if (firmwareDriver.isAvailable() || firmwareDriver.isEnabled()) {
                                adapter.setItemsExpanded(false);
                            }
                        } else if (firmwareDriver.active && firmwareDriver instanceof FirmwareDriver && !((FirmwareDriver) firmwareDriver).failed) {
                            showDetailFragment();
                        }

                    }
                });
            }
        }

        // Applies the saved up button state, or shows it when nothing was saved.
        toolbarListener.onBooleanChanged(toolbarIconVisible);
        ((SimpleItemAnimator) binding.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        return binding.getRoot();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when launching registration from onItemClick, and -1 is
        // Activity.RESULT_OK, so this runs only after a successful registration.
        if (requestCode == 1 && resultCode == -1) {
            viewModel.setListener(this);
            HeadphonesDetailViewModel model = viewModel;
            // The registration item is replaced at the same index by a registered text item; if it
            // is no longer listed nothing changes.
            int index = model.items.indexOf(model.registrationItem);
            if (index >= 0) {
                model.items.remove(index);
                model.items.add(index,
                        new TextItem(R.string.HPN_003_25, R.dimen.info_item_device_registered_text_top_padding));
                // Unchecks the details title and refreshes so the list shows the new item.
                model.detailsTitleItem.setChecked(false);
                model.refreshList();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the rename item.
        setHasOptionsMenu(true);
        if (device != null) {
            metadata = DeviceMetadata.getInstance().getFirmwareInfo(device);
            // The firmware image lives in the app cache under the latest firmware title, for
            // example a title of X gives cacheDir/Firmware/Px/X.
            firmwareFile = new File(requireContext().getCacheDir(), "/Firmware/Px/" + metadata.getLatestTitle());
            // A view model that already exists is kept, so a retained fragment keeps its items and
            // listeners.
            if (viewModel == null) {
                viewModel = new HeadphonesDetailViewModel(this, device, SharedPreferencesHelper.getInstance(), DeviceMetadata.getInstance().getFirmwareInfo(device), requireContext(), this, firebase, firmwareFile, ProcessLifecycleManager.getInstance(), this);
            }

            if (savedInstanceState != null) {
                HeadphonesDetailViewModel model = viewModel;
                // Bundle getters return null, false or 0 for keys that were not written, so
                // firmwareApplying and firmwareProgress read false and 0 when the driver had not
                // started at save time.
                String firmwareVersion = savedInstanceState.getString("currentFirmwareVersion");
                String serialNumber = savedInstanceState.getString("serialNumber");
                String fpCode = savedInstanceState.getString("fpCode");
                String macAddress = savedInstanceState.getString("macAddress");
                boolean wearSensorEnabled = savedInstanceState.getBoolean("wearSensorEnabled");
                int wearSensorSensitivity = savedInstanceState.getInt("wearSensorSensitivity");
                boolean firmwareApplying = savedInstanceState.getBoolean("firmwareApplying");
                int firmwareProgress = savedInstanceState.getInt("firmwareProgress");
                boolean enabled = false;
                Identified featuresDescribed = model.device.getFeature(Identified.class);
                Connectable connected = model.device.getFeature(Connectable.class);

                // State is only restored while an update is being applied and the device is disconnected
                if (featuresDescribed != null && connected != null) {
                    // The Identified feature's inner feature is taken as the firmware driver; its
                    // enabled state marks an update being applied.
                    ValueFeature installed = (ValueFeature) featuresDescribed.getFeature();
                    if (!connected.isConnected() && installed.isEnabled()) {
                        enabled = true;
                    }
                }

                if (enabled) {
                    model.currentVersionItem.setVersion(firmwareVersion);
                    model.serialNumberItem.setSerialNumber(serialNumber, fpCode);
                    model.macAddressItem.setMacAddress(macAddress);
                    model.wearSensorDescriptionItem.updateDescription(wearSensorEnabled);
                    model.wearSensorToggleItem.setEnabled(wearSensorEnabled);
                    model.wearSensorSensitivityItem.setSelectedValue(wearSensorSensitivity);
                    // The optional wear sensor items are shown only when the sensor was on.
                    if (wearSensorEnabled) {
                        model.showOptionalItems();
                    }
                    // The stage and progress items exist only when an update was started on this
                    // view model, so each is checked before use.
                    if (model.stageItem != null) {
                        model.stageItem.setInstalling(firmwareApplying);
                    }
                    if (model.progressItem != null) {
                        model.progressItem.setProgress(firmwareProgress);
                    }
                    Identified driverFeature = model.device.getFeature(Identified.class);
                    if (driverFeature != null) {
                        // The view model listens to the driver again so progress updates keep
                        // arriving after the restore.
                        driverFeature.getFeature().addListener(model);
                    }
                    // Marks the model as loaded, which ends the spinner without waiting for device
                    // reads.
                    model.setLoaded(true);
                }

                if (enabled) {
                    // Also keeps the driver here, so isFirmwareBusy and onSaveInstanceState see
                    // the running update.
                    firmwareDriver = (ValueFeature) device.getFeature(Identified.class).getFeature();
                }
            }

        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items inflated by the activity or an earlier call, so the rename
        // item is not added twice.
        menu.clear();
        inflater.inflate(R.menu.dashboard_detail_menu, menu);
        renameMenuItem = menu.findItem(R.id.dashboard_detail_menu_rename);
        setRenameEnabled(renameVisible);
    }

    @Override
    public final void onItemClick(ListItem item) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (item instanceof ButtonItem) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                (new Object[1])[0] = isAdded();
            } else {
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
                // Request code 1 ties the result to onActivityResult, which swaps in the
                // registered text.
                startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (item instanceof FactoryResetItem) {
            FactoryResetItem resetItem = (FactoryResetItem) item;
            FragmentActivity activity = getActivity();
            if (activity == null) {
                (new Object[1])[0] = isAdded();
            } else {
                // The dialog is built once, so its reset button keeps the item from the first
                // click for every later show.
                if (factoryResetDialog == null) {
                    factoryResetDialog = (new AlertDialog.Builder(activity, R.style.HeadphonesDialogDark)).setTitle(R.string.ALR_004_01).setMessage(R.string.ALR_004_02).setNegativeButton(R.string.CTA_014, null).setPositiveButton(R.string.CTA_017, (dialog, which) -> performFactoryReset(resetItem, dialog, which)).create();
                }

                factoryResetDialog.show();
                Button resetButton = factoryResetDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = factoryResetDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Button colour and descriptions are set after show(), because the dialog creates
                // its buttons on first show.
                resetButton.setTextColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
                resetButton.setContentDescription(getString(R.string.cd_device_management_headphones_detail_factory_reset_reset_button));
                cancelButton.setTextColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
                cancelButton.setContentDescription(getString(R.string.CTA_014));
            }
        } else if (item instanceof ActionableItem) {
            ActionableItem actionableItem = (ActionableItem) item;
            Context dialogContext = getContext();
            if (dialogContext == null) {
                (new Object[1])[0] = isAdded();
            } else {
                if (infoDialog == null) {
                    infoDialog = (new AlertDialog.Builder(dialogContext, R.style.HeadphonesDialogDark)).setTitle(R.string.ALR_002_01).setPositiveButton(R.string.CTA_003, null).create();
                }

                // The phone low battery item gets its own message; any other actionable item gets
                // the generic one.
                infoDialog.setMessage(getString(actionableItem instanceof PhoneLowBatteryItem ? R.string.ALR_002_02 : R.string.ALR_003_01));
                infoDialog.show();
                infoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
                infoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.cd_ok_button));
            }
        } else if (item instanceof UpdateFirmwareButtonItem) {
            UpdateFirmwareButtonItem updateItem = (UpdateFirmwareButtonItem) item;
            // A disabled update button ignores taps.
            if (!updateItem.enabled) {
                return;
            }

            // The process lifecycle observer is dropped before the update starts.
            ProcessLifecycleManager.getInstance().unregisterObserver();
            updateItem.setExpanded(false);
            // Notification channels exist from API 26, and the update service's progress
            // notification needs this one there.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannels.createChannelWithImportance(context, getString(R.string.NTF_001_01),
                        getString(R.string.NTF_001_02),
                        getString(R.string.FIRMWARE_UPDATE_PROGRESS_NOTIFICATION_CHANNEL),
                        NotificationManager.IMPORTANCE_HIGH);
            }

            // Starts the update service with the texts for its notifications and LaunchActivity as
            // the screen to open from them.
            context.startService(GranularFirmwareDriverService.createUpdateIntent(context, device, getString(R.string.HPN_003_02), getString(R.string.HPN_003_08),
                        getString(R.string.HPN_003_09), getString(R.string.HPN_002_19),
                        getString(R.string.ALR_012_01), getString(R.string.NTF_001_01),
                        getString(R.string.FIRMWARE_UPDATE_PROGRESS_NOTIFICATION_CHANNEL),
                        LaunchActivity.class));
            HeadphonesDetailViewModel model = viewModel;
            String absolutePath = firmwareFile.getAbsolutePath();
            // The update button and version item are taken out so the progress items can stand in
            // their place.
            model.items.remove(model.updateButtonItem);
            model.items.remove(model.versionItem);
            model.progressItem = new FirmwareProgressItem();
            model.stageItem = new FirmwareStageItem();
            // The progress items take the place of the firmware version item
            int index = model.indexOfItem(FirmwareVersionItem.class);
            model.items.removeAll(model.extraItems);
            if (index >= 0 && index < model.items.size()) {
                model.items.remove(index);
            } else {
                // Without that item they go right after the section title, as on a model built
                // during an update.
                index = model.items.indexOf(model.firmwareTitleItem) + 1;
            }
            // Each add at the same index pushes the previous one down, so the final order is stage
            // item, progress item, then the in progress item.
            model.items.add(index, model.inProgressItem);
            model.items.add(index, model.progressItem);
            model.items.add(index, model.stageItem);
            model.refreshList();
            model.firmwareTitleItem.setChecked(false);
            model.refresh(true);
            // Controls are locked through the same callback the view model uses for the updating
            // state.
            model.callbacks.showUpdatingState();
            // The failure listener, update tracker and idle listener are attached before apply, so
            // they see the update from its start.
            model.firmwareDriver.addListener(new FirmwareFailureListener(model.firmwareDriver, model.deviceRegistry, model.device, model.firmwareInfo.getLatestVersion()));
            model.firmwareDriver.addListener(new FirmwareUpdateTracker(model.firmwareDriver, model.device, model.firmwareInfo, model.firebase,
                    new Date()));
            model.firmwareDriver.addListener(new IdleFirmwareListener());
            // Applies the cached firmware file as the latest version from the firmware info.
            model.firmwareDriver.apply(absolutePath, model.firmwareInfo.getLatestVersion());
        } else if (item instanceof SerialNumberItem || item instanceof MacAddressItem) {
            // Both the serial and MAC rows toggle the serial item between its two displays, and
            // only while it is enabled.
            SerialNumberItem serialItem = viewModel.serialNumberItem;
            if (serialItem.enabled) {
                serialItem.showingSerial = !serialItem.showingSerial;
                serialItem.notifyChange();
            }
        } else if (item instanceof ReleaseNotesLinkItem) {
            // The release notes screen needs the same identifier argument as the other detail
            // screens.
            FragmentActivity activity = requireActivity();
            if (!(activity instanceof BaseActivity)) {
                (new Object[1])[0] = isAdded();
            } else {
                BaseActivity baseActivity = (BaseActivity) activity;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                DeviceSettingsParcel identifier = deviceIdentifier;
                FirmwareReleaseNotesFragment releaseNotesFragment = new FirmwareReleaseNotesFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", identifier);
                releaseNotesFragment.setArguments(arguments);
                baseActivity.showFragment(fragmentManager, releaseNotesFragment, "headphonesDetailFragmentTag", R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }

    }

    @Override
    public final void onItemsChanged(List<ListItem> items) {
        // The adapter is null before onCreateView, so list changes that arrive earlier are dropped
        // and the adapter starts from the view model's list instead.
        if (adapter != null) {
            adapter.submitItems(items);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Rename opens RenameFragment on a BaseActivity host and reports the item handled; any
        // other item goes to the superclass.
        if (menuItem.getItemId() == R.id.dashboard_detail_menu_rename) {
            FragmentActivity activity = requireActivity();
            if (!(activity instanceof BaseActivity)) {
                (new Object[1])[0] = isAdded();
            } else {
                BaseActivity baseActivity = (BaseActivity) activity;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                DeviceSettingsParcel identifier = deviceIdentifier;
                RenameFragment renameFragment = new RenameFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", identifier);
                renameFragment.setArguments(arguments);
                baseActivity.showFragment(fragmentManager, renameFragment, "headphonesDetailFragmentTag", R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a screen view for the device info screen once the activity exists.
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.DEVICE_INFO);
    }

    @Override
    public final void onLoaded() {
        // With no view yet there is no spinner to hide; otherwise hiding is posted to the main
        // looper, since loading may finish on another thread.
        if (spinner != null) {
            (new Handler(Looper.getMainLooper())).post(() -> hideSpinner());
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A menu not built yet saves false for rename.
        outState.putBoolean("renameMenuItemVisibility", renameMenuItem != null && renameMenuItem.isEnabled());
        // Bit 4 is ActionBar.DISPLAY_HOME_AS_UP, so this records whether the up button was shown.
        outState.putBoolean("toolbarUpIconVisibility", (actionBar.getDisplayOptions() & 4) != 0);
        outState.putString("currentFirmwareVersion", viewModel.currentVersionItem.version);
        outState.putBoolean("wearSensorEnabled", viewModel.wearSensorToggleItem.getValue());
        outState.putInt("wearSensorSensitivity", (Integer) viewModel.wearSensorSensitivityItem.getValue());
        outState.putString("serialNumber", viewModel.serialNumberItem.serialNumber);
        outState.putString("fpCode", viewModel.serialNumberItem.modelCode);
        outState.putString("macAddress", viewModel.macAddressItem.macAddress);
        // Firmware state is saved only for an initialized driver; onCreate then reads it back only
        // if an update is being applied while disconnected.
        if (firmwareDriver != null && firmwareDriver.initialized) {
            outState.putBoolean("firmwareApplying", firmwareDriver.isEnabled());
            // Saves the driver value while it is available, and its state otherwise.
            outState.putInt("firmwareProgress", firmwareDriver.isAvailable() ? firmwareDriver.value : firmwareDriver.getState());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The disconnect watcher is registered only when no update is running, so a disconnect
        // during an update does not leave the screen.
        if (device != null && viewModel != null && !viewModel.isFirmwareBusy()) {
            Connectable connectable = device.getFeature(Connectable.class);
            if (connectable != null) {
                connectable.registerAdapter(Connectable.class, new ErrorHandler() {
                    @Override
                    public final void onResult(Object source, Object value) {
                        if (!((Connectable) source).isConnected()) {
                            returnToDashboard();
                        }

                    }
                });
            }
        }

        if (viewModel != null) {
            viewModel.setListener(this);
            // The Identified listener is registered only if no failure is stored for this device
            // and the latest firmware version.
            if (!SharedPreferencesHelper.getInstance().isFirmwareFailed(device, metadata.getLatestVersion())) {
                HeadphonesDetailViewModel model = viewModel;
                Identified identified = model.device.getFeature(Identified.class);
                if (identified != null) {
                    identified.registerAdapter(Identified.class, new IdentifiedListener(model));
                }
            }
        }

        // The battery receiver is only re-registered after onDetailsChanged has created it. The
        // download receiver is registered every time and unregistered in onPause().
        if (batteryReceiver != null) {
            requireActivity().registerReceiver(batteryReceiver, batteryFilter);
        }

        requireActivity().registerReceiver(deviceReceiver, firmwareFilter);
    }

    @Override
    public final void onPause() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (batteryReceiver != null) {
                try {
                    activity.unregisterReceiver(batteryReceiver);
                } catch (IllegalArgumentException ignored) {
                    // The battery receiver may not have been registered
                }
            }

            // The download receiver is unregistered without a guard, relying on onResume() having
            // registered it.
            activity.unregisterReceiver(deviceReceiver);
        }

        // Receivers are released before calling through, so no broadcast arrives once the fragment
        // is paused.
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // Each dialog is dismissed so none stays on screen once the view is gone; the fields are
        // kept and reused by a new view.
        if (factoryResetDialog != null) {
            factoryResetDialog.dismiss();
        }

        if (infoDialog != null) {
            infoDialog.dismiss();
        }

        if (firmwareDialog != null) {
            firmwareDialog.dismiss();
        }

        super.onDestroyView();
    }
}
