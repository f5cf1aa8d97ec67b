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
import androidx.core.a.a.f;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.j;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p;

import com.observable.core.events.ErrorHandler;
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
 * Device detail screen. It shows the item list, tracks connection and firmware update state
 * through the view model callbacks, and warns when the phone battery is below the configured
 * level.
 */
public final class DeviceDetailFragment extends BaseDeviceFragment implements ItemAdapter.ItemClickListener, ItemsModel.ItemsListener, HeadphonesDetailViewModel.ViewCallbacks, DeviceDetailView {
    private HeadphonesDetailViewModel viewModel;
    private BroadcastReceiver batteryReceiver;
    /**
     * BATTERY_CHANGED is a sticky broadcast, so registering with this filter delivers the current
     * level at once, not just later changes.
     */
    private final IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    private ItemAdapter adapter;
    private AlertDialog factoryResetDialog;
    private AlertDialog infoDialog;
    private AlertDialog firmwareDialog;
    private File firmwareFile;
    private MenuItem renameMenuItem;

    private ImageView spinner;
    private ActionBar actionBar;
    private FirmwareInfo metadata;
    private ValueFeature firmwareDriver;

    private final IntentFilter firmwareFilter = new IntentFilter("com.tortenor.headphones.FIRMWARE_DOWNLOADED");
    /**
     * Refreshes the firmware info when a firmware download broadcast arrives. Without a view model
     * it returns and does nothing.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (viewModel == null) {
                Object[] objs = new Object[2];
                objs[0] = device == null;
                objs[1] = n();
                return;
            }
            // While an update runs, the info is left alone so the progress rows stay in the list.
            if (!viewModel.isUpdatingFirmware()) {
                FirmwareInfo firmwareInfo = DeviceMetadata.notifyCleared().getFirmwareInfo(device);
                viewModel.setFirmwareInfo(firmwareInfo);
            }
        }
    };
    private boolean renameVisible = true;

    /**
     * The identifier is stored under the same key that the release notes and rename screens
     * receive.
     */
    public static DeviceDetailFragment newInstance(DeviceSettingsParcel deviceIdentifier) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
        fragment.f(arguments);
        return fragment;
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        returnToDashboard();
    }

    /**
     * Does nothing when the item has no reset feature. The analytics event is logged before
     * reset() is called.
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
     * Replaces this screen with the update-completed screen. It does nothing unless the host is a
     * BaseActivity.
     */
    private void showDetailFragment() {
        FragmentActivity activity = k();
        if (n()) {
            if (activity != null) {
                if (activity instanceof BaseActivity) {
                    j fragmentManager = activity.g();
                    ((BaseActivity) activity)
                            .replaceFragment(fragmentManager, FirmwareUpdateCompletedFragment.newInstance(deviceIdentifier), "headphonesDetailFragmentTag", R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            }
        }
    }

    /**
     * Only a DashboardActivity host goes back to discovery; any other host ignores the call.
     */
    private void returnToDashboard() {
        FragmentActivity activity = k();
        if (activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).returnToDiscovery();
        }
    }

    /**
     * Run through showUpdatedState: re-enables the list, up button and rename, then shows the
     * update dialog with the non-connecting message.
     */
    private void onDisconnectedState() {
        adapter.setItemsExpanded(true);
        showUpdateDialog(false);
        if (toolbarListener == null) {
            (new Object[1])[0] = n();
        } else {
            toolbarListener.setUpButtonVisible(true);
        }

        setRenameEnabled(true);
    }

    /**
     * Run through showFailedState: the same as onDisconnectedState except that the dialog shows
     * the connecting message.
     */
    private void onConnectingState() {
        adapter.setItemsExpanded(true);
        showUpdateDialog(true);
        if (toolbarListener == null) {
            (new Object[1])[0] = n();
        } else {
            toolbarListener.setUpButtonVisible(true);
        }

        setRenameEnabled(true);
    }

    /**
     * Collapses the items and hides the up button and rename while an update runs, so the user
     * cannot navigate away or rename mid-update.
     */
    private void disableControls() {
        adapter.setItemsExpanded(false);
        if (toolbarListener == null) {
            (new Object[1])[0] = n();
        } else {
            toolbarListener.setUpButtonVisible(false);
        }

        setRenameEnabled(false);
    }

    /**
     * Hides the spinner
     */
    private void hideSpinner() {
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
    }

    /**
     * The dialog is built only once. Whether OK returns to the dashboard is fixed by the
     * connection state at that first build, and later calls reuse it and change only the message.
     */
    private void showUpdateDialog(boolean connecting) {
        Context context = i();
        if (context == null) {
            (new Object[1])[0] = n();
        } else {
            if (firmwareDialog == null) {
                AlertDialog.Builder builder = (new AlertDialog.Builder(context, R.style.HeadphonesDialogDark)).a(R.string.ALR_012_01);
                DeviceDetailFragment listenerRef = this;
                DialogInterface.OnClickListener listener = null;
                if (!device.isConnected()) {
                    listener = (dialog, which) -> listenerRef.onDialogOk(dialog, which);
                }

                firmwareDialog = builder.a(R.string.CTA_003, listener).b();
            }

            // The dialog cannot be dismissed by back or an outside touch, so only its button
            // closes it.
            firmwareDialog.setCancelable(false);
            firmwareDialog.setCanceledOnTouchOutside(false);
            firmwareDialog.a(a(connecting ? R.string.ALR_006_02 : R.string.ALR_007_01));
            firmwareDialog.show();
            // Button styling follows show(), because AlertDialog creates its buttons when first
            // shown. -1 is the positive button.
            firmwareDialog.a(-1).setTextColor(f.a(j().getResources(), R.color.c8));
            firmwareDialog.a(-1).setContentDescription(a(R.string.cd_ok_button));
        }
    }

    /**
     * renameVisible is kept even when the menu item does not exist yet. Menu creation applies it
     * later, and the saved state reads from the menu item.
     */
    private void setRenameEnabled(boolean enabled) {
        if (renameMenuItem == null) {
            (new Object[1])[0] = enabled;
        } else {
            renameMenuItem.setIcon(enabled ? R.drawable.rename : R.drawable.rename_disabled);
            renameMenuItem.setEnabled(enabled);
        }

        renameVisible = enabled;
    }

    /**
     * False until a driver has been reported. After that it is true while the driver is available
     * or enabled.
     */
    public final boolean isFirmwareBusy() {
        return firmwareDriver != null && (firmwareDriver.isAvailable() || firmwareDriver.isEnabled());
    }

    /**
     * The view changes are posted to the main looper so they run on the UI thread whatever thread
     * calls these callbacks.
     */
    @Override
    public final void showConnectedState() {
        DeviceDetailFragment listenerRef = this;
        (new Handler(Looper.getMainLooper())).post(() -> listenerRef.disableControls());
    }

    @Override
    public final void showDisconnectedState() {
        adapter.setItemsExpanded(true);
        if (toolbarListener == null) {
            (new Object[1])[0] = n();
        } else {
            toolbarListener.setUpButtonVisible(true);
        }

        setRenameEnabled(true);
        if (firmwareDriver == null) {
            return;
        }

        // If an update was active when the device dropped, the disconnect is treated as the update
        // finishing and the completed screen is shown.
        if (firmwareDriver.active) {
            DeviceDetailFragment listenerRef = this;
            (new Handler(Looper.getMainLooper())).post(() -> listenerRef.showDetailFragment());
        }

    }

    @Override
    public final void showFailedState() {
        DeviceDetailFragment listenerRef = this;
        (new Handler(Looper.getMainLooper())).post(() -> listenerRef.onConnectingState());
    }

    @Override
    public final void showUpdatedState() {
        DeviceDetailFragment listenerRef = this;
        (new Handler(Looper.getMainLooper())).post(() -> listenerRef.onDisconnectedState());
    }

    /**
     * The battery receiver is created and registered on the first call only; later calls do
     * nothing.
     */
    @Override
    public final void onDetailsChanged() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // Missing extras default to -1, and a zero scale would divide by zero, so such
                    // broadcasts are ignored.
                    if (level >= 0 && scale > 0) {
                        // Percentage of the phone battery. For example, level 45 on scale 50 gives
                        // 90.0.
                        float batteryPct = (float) (level * 100) / scale;
                        if (viewModel != null) {
                            HeadphonesDetailViewModel model = viewModel;
                            // The threshold comes from preferences, with "50" as the default.
                            // During an update the warning is never added, and it is removed again
                            // whenever the level is not below the threshold.
                            if (batteryPct < model.preferencesHelper.getInt("com.tortenor.headphones.PREFERENCE_KEY_REQUIRED_PHONE_BATTERY",
                                    "50") && !model.isUpdatingFirmware()) {
                                // The low battery warning goes in front of the update notice
                                BaseActionableItem shownItem;
                                if (model.items.contains(model.updateNoticeItem)) {
                                    model.hideItem(model.updateNoticeItem, false);
                                    model.showItem(model.lowBatteryItem, false);
                                    shownItem = model.updateNoticeItem;
                                } else {
                                    shownItem = model.lowBatteryItem;
                                }
                                model.showItem(shownItem, true);
                                return;
                            }
                            model.hideItem(model.lowBatteryItem, true);
                        }
                    }
                }
            };
            FragmentActivity activity = k();
            if (activity != null) {
                activity.registerReceiver(batteryReceiver, batteryFilter);
            }
        }
    }

    /**
     * Inflates the detail list. Without a device the list setup is skipped and the adapter stays
     * null, which is why onItemsChanged checks it.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerBindingBase binding = (RecyclerBindingBase) androidx.databinding.f.a(inflater, R.layout.fragment_headphones_detail, container);
        Context context = i();
        this.spinner = binding.progressSpinner;
        spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_rotate));
        actionBar = ((AppCompatActivity) k()).f().a();
        boolean toolbarIconVisible = true;
        // Both flags default to true and are read back from the keys written in d(Bundle).
        if (savedInstanceState != null) {
            renameVisible = savedInstanceState.getBoolean("renameMenuItemVisibility");
            toolbarIconVisible = savedInstanceState.getBoolean("toolbarUpIconVisibility");
        }

        if (device != null) {
            Described described = device.getFeature(Described.class);
            if (described != null) {
                toolbarListener.setTitle(described.getName());
            }

            binding.setViewModel(viewModel);
            RecyclerView recyclerView = binding.recyclerView;
            recyclerView.setLayoutManager(new InfoItemLinearLayoutManager());
            List<ListItem> items = viewModel.items;
            adapter = new ItemAdapter(items, device, this);
            recyclerView.setAdapter(adapter);
            Z.a(viewModel);
            Identified identified = device.getFeature(Identified.class);
            if (identified != null) {
                identified.addObserver(Identified.class, new ErrorHandler() {
                    @Override
                    public final void handle(Object source, Object value) {
                        // Each report replaces firmwareDriver, so isFirmwareBusy and the saved
                        // state follow the latest driver.
                        firmwareDriver = (ValueFeature) ((Identified) source).getFeature();
                        // If an update is still needed, the list is collapsed while the driver is
                        // busy. If none is needed and a driver that has not failed is still
                        // active, the update is taken as done and the completed screen opens.
                        if (metadata.needsUpdate(device, firmwareFile)) {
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

        toolbarListener.setUpButtonVisible(toolbarIconVisible);
        ((p) binding.recyclerView.getItemAnimator()).m = false;
        return binding.b;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode) {
        // Request code 1 is the one used to start RegistrationActivity in onItemClick. -1 is
        // Activity.RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            viewModel.setListener(this);
            HeadphonesDetailViewModel model = viewModel;
            // The registration row is replaced at the same index by a "registered" text row. If
            // the row is not in the list, nothing changes.
            int index = model.items.indexOf(model.registrationItem);
            if (index >= 0) {
                model.items.remove(index);
                model.items.add(index,
                        new TextItem(R.string.HPN_003_25, R.dimen.info_item_device_registered_text_top_padding));
                model.registrationPending.set(false);
                model.notifyItemsChanged();
            }
        }
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        o();
        if (device != null) {
            metadata = DeviceMetadata.notifyCleared().getFirmwareInfo(device);
            firmwareFile = new File(j().getCacheDir(), "/Firmware/Px/" + metadata.getFileName());
            // An existing view model is kept, so its items and listeners carry over.
            if (viewModel == null) {
                viewModel = new HeadphonesDetailViewModel(this, device, SharedPreferencesHelper.getInstance(), DeviceMetadata.notifyCleared().getFirmwareInfo(device), j(), this, preferences, firmwareFile, ProcessLifecycleManager.getInstance(), this);
            }

            if (savedInstanceState != null) {
                HeadphonesDetailViewModel model = viewModel;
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
                    ValueFeature installed = (ValueFeature) featuresDescribed.getFeature();
                    if (!connected.isConnected() && installed.isEnabled()) {
                        enabled = true;
                    }
                }

                // The saved values are applied only when resuming mid-update. Otherwise the view
                // model keeps the values it loads itself.
                if (enabled) {
                    model.currentVersionItem.setVersion(firmwareVersion);
                    model.serialNumberItem.setValues(serialNumber, fpCode);
                    model.macAddressItem.setMacAddress(macAddress);
                    model.wearSensorEnabled.set(wearSensorEnabled);
                    model.wearSensorSwitch.set(wearSensorEnabled);
                    model.wearSensorSensitivity.set(wearSensorSensitivity);
                    if (wearSensorEnabled) {
                        model.showWearSensorSettings();
                    }
                    if (model.stageItem != null) {
                        model.stageItem.setApplying(firmwareApplying);
                    }
                    if (model.progressItem != null) {
                        model.progressItem.setProgress(firmwareProgress);
                    }
                    Identified driverFeature = model.device.getFeature(Identified.class);
                    if (driverFeature != null) {
                        driverFeature.getFeature().addListener(model);
                    }
                    model.setLoading(false);
                }

                if (enabled) {
                    // enabled implies that Identified was found above, so this lookup returns a
                    // feature here.
                    firmwareDriver = (ValueFeature) device.getFeature(Identified.class).getFeature();
                }
            }

        }
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.dashboard_detail_menu, menu);
        renameMenuItem = menu.findItem(R.id.dashboard_detail_menu_rename);
        setRenameEnabled(renameVisible);
    }

    @Override
    public final void onItemClick(ListItem item) {
        Context context = i();
        if (context == null) {
            Object[] objs = new Object[2];
            objs[0] = item;
            objs[1] = n();
            return;
        }
        if (item instanceof ButtonItem) {
            FragmentActivity activity = k();
            if (activity == null) {
                (new Object[1])[0] = n();
            } else {
                Intent intent = new Intent(k(), RegistrationActivity.class);
                intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
                a(intent, 1);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (item instanceof FactoryResetItem) {
            FactoryResetItem resetItem = (FactoryResetItem) item;
            FragmentActivity activity = k();
            if (activity == null) {
                (new Object[1])[0] = n();
            } else {
                if (factoryResetDialog == null) {
                    // Built once, with the reset item from the first click. Later clicks show the
                    // same dialog with that item.
                    factoryResetDialog = (new AlertDialog.Builder(activity, R.style.HeadphonesDialogDark)).a(R.string.ALR_004_01).b(R.string.ALR_004_02).c(R.string.CTA_014).a(R.string.CTA_017, (dialog, which) -> performFactoryReset(resetItem, dialog, which)).b();
                }

                factoryResetDialog.show();
                // -1 is the positive (reset) button and -2 the negative (cancel) button.
                Button resetButton = factoryResetDialog.a(-1);
                Button cancelButton = factoryResetDialog.a(-2);
                resetButton.setTextColor(f.a(j().getResources(), R.color.c8));
                resetButton.setContentDescription(a(R.string.cd_device_management_headphones_detail_factory_reset_reset_button));
                cancelButton.setTextColor(f.a(j().getResources(), R.color.c8));
                cancelButton.setContentDescription(a(R.string.CTA_014));
            }
        } else if (item instanceof ActionableItem) {
            ActionableItem actionableItem = (ActionableItem) item;
            Context dialogContext = i();
            if (dialogContext == null) {
                (new Object[1])[0] = n();
            } else {
                if (infoDialog == null) {
                    infoDialog = (new AlertDialog.Builder(dialogContext, R.style.HeadphonesDialogDark)).a(R.string.ALR_002_01).a(R.string.CTA_003, null).b();
                }

                // The message is chosen on each click because the one dialog serves both the
                // low-battery item and other actionable items.
                infoDialog.a(a(actionableItem instanceof PhoneLowBatteryItem ? R.string.ALR_002_02 : R.string.ALR_003_01));
                infoDialog.show();
                infoDialog.a(-1).setTextColor(f.a(j().getResources(), R.color.c8));
                infoDialog.a(-1).setContentDescription(a(R.string.cd_ok_button));
            }
        } else if (item instanceof UpdateFirmwareButtonItem) {
            UpdateFirmwareButtonItem updateItem = (UpdateFirmwareButtonItem) item;
            // The button is disabled right away, so a second tap cannot start another update.
            if (!updateItem.enabled) {
                return;
            }

            ProcessLifecycleManager.getInstance().beginLongTask();
            updateItem.setEnabled(false);
            // Notification channels exist only from API 26, so older versions skip creating one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannels.createChannel(context, a(R.string.NTF_001_01),
                        a(R.string.NTF_001_02),
                        a(R.string.FIRMWARE_UPDATE_PROGRESS_NOTIFICATION_CHANNEL),
                        NotificationManager.IMPORTANCE_HIGH);
            }

            context.startService(GranularFirmwareDriverService.createIntent(context, device, a(R.string.HPN_003_02), a(R.string.HPN_003_08),
                        a(R.string.HPN_003_09), a(R.string.HPN_002_19),
                        a(R.string.ALR_012_01), a(R.string.NTF_001_01),
                        a(R.string.FIRMWARE_UPDATE_PROGRESS_NOTIFICATION_CHANNEL),
                        LaunchActivity.class));
            HeadphonesDetailViewModel model = viewModel;
            String absolutePath = firmwareFile.getAbsolutePath();
            model.items.remove(model.updateButtonItem);
            model.items.remove(model.updateDetailsItem);
            model.progressItem = new FirmwareProgressItem();
            model.stageItem = new FirmwareStageItem();
            // The progress items take the place of the firmware version item
            int index = model.indexOfItem(FirmwareVersionItem.class);
            model.items.removeAll(model.firmwareInfoItems);
            if (index >= 0 && index <= model.items.size()) {
                model.items.remove(index);
            }
            model.items.add(index, model.updateStatusItem);
            model.items.add(index, model.progressItem);
            model.items.add(index, model.stageItem);
            model.notifyItemsChanged();
            model.updateAvailable.set(false);
            model.updateViewState();
            // Controls are locked through the same callback the view model uses for the connected
            // state.
            model.callbacks.showConnectedState();
            // The listeners are added before start() so they receive the update's first events.
            model.firmwareUpdater.addListener(new FirmwareFailureListener(model.firmwareUpdater, model.preferencesHelper, model.device, model.firmwareInfo.getLatestVersion()));
            model.firmwareUpdater.addListener(new FirmwareUpdateTracker(model.firmwareUpdater, model.device, model.firmwareInfo, model.screenTracker,
                    new Date()));
            model.firmwareUpdater.addListener(new IdleFirmwareListener());
            model.firmwareUpdater.start(absolutePath, model.firmwareInfo.getLatestVersion());
        } else if (item instanceof SerialNumberItem || item instanceof MacAddressItem) {
            // Tapping either the serial or the MAC row toggles the serial row between serial
            // number and code, but only when it is toggleable.
            SerialNumberItem serialItem = viewModel.serialNumberItem;
            if (serialItem.toggleable) {
                serialItem.showingFpCode = !serialItem.showingFpCode;
                serialItem.i_();
            }
        } else if (item instanceof ReleaseNotesLinkItem) {
            FragmentActivity activity = l();
            if (!(activity instanceof BaseActivity)) {
                (new Object[1])[0] = n();
            } else {
                BaseActivity baseActivity = (BaseActivity) activity;
                j fragmentManager = activity.g();
                DeviceSettingsParcel identifier = deviceIdentifier;
                FirmwareReleaseNotesFragment releaseNotesFragment = new FirmwareReleaseNotesFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", identifier);
                releaseNotesFragment.f(arguments);
                baseActivity.replaceFragment(fragmentManager, releaseNotesFragment, "headphonesDetailFragmentTag", R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }

    }

    @Override
    public final void onItemsChanged(List<ListItem> items) {
        // The adapter is null when no device was present at view creation, and then updates are
        // dropped.
        if (adapter != null) {
            adapter.submitItems(items);
        }
    }

    @Override
    public final boolean a(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.dashboard_detail_menu_rename) {
            FragmentActivity activity = l();
            if (!(activity instanceof BaseActivity)) {
                (new Object[1])[0] = n();
            } else {
                BaseActivity baseActivity = (BaseActivity) activity;
                j fragmentManager = activity.g();
                DeviceSettingsParcel identifier = deviceIdentifier;
                RenameFragment renameFragment = new RenameFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", identifier);
                renameFragment.f(arguments);
                baseActivity.replaceFragment(fragmentManager, renameFragment, "headphonesDetailFragmentTag", R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            return true;
        } else {
            return super.a(menuItem);
        }

    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        preferences.trackScreen(k(), FirebaseManager.AnalyticsScreen.DEVICE_INFO);
    }

    @Override
    public final void onLoaded() {
        if (spinner != null) {
            DeviceDetailFragment listenerRef = this;
            (new Handler(Looper.getMainLooper())).post(() -> listenerRef.hideSpinner());
        }

    }

    @Override
    public final void d(Bundle outState) {
        super.d(outState);
        outState.putBoolean("renameMenuItemVisibility", renameMenuItem != null && renameMenuItem.isVisible());
        // Display option bit 4 is ActionBar.DISPLAY_HOME_AS_UP. For example, options 0b1100 give
        // true.
        outState.putBoolean("toolbarUpIconVisibility", (actionBar.b() & 4) != 0);
        // viewModel must be set here; these keys are the ones read back in a(Bundle).
        outState.putString("currentFirmwareVersion", viewModel.currentVersionItem.version);
        outState.putBoolean("wearSensorEnabled", viewModel.wearSensorItem.isEnabled());
        outState.putInt("wearSensorSensitivity", viewModel.wearSensorItem.getSensitivity());
        outState.putString("serialNumber", viewModel.serialNumberItem.serialNumber);
        outState.putString("fpCode", viewModel.serialNumberItem.fpCode);
        outState.putString("macAddress", viewModel.macAddressItem.macAddress);
        // Firmware keys are written only for an initialized driver. When they are absent, the
        // restore reads false and 0.
        if (firmwareDriver != null && firmwareDriver.initialized) {
            outState.putBoolean("firmwareApplying", firmwareDriver.isEnabled());
            // The saved progress is the driver's value while it is available, and its state code
            // otherwise.
            outState.putInt("firmwareProgress", firmwareDriver.isAvailable() ? firmwareDriver.value : firmwareDriver.getState());
        }
    }

    @Override
    public final void e() {
        super.e();
        // The disconnect observer is only added when no update is running, so losing the
        // connection during an update does not leave this screen.
        if (device != null && viewModel != null && !viewModel.isUpdatingFirmware()) {
            Connectable connectable = device.getFeature(Connectable.class);
            if (connectable != null) {
                connectable.addObserver(Connectable.class, new ErrorHandler() {
                    @Override
                    public final void handle(Object source, Object value) {
                        if (!((Connectable) source).isConnected()) {
                            returnToDashboard();
                        }

                    }
                });
            }
        }

        if (viewModel != null) {
            viewModel.setListener(this);
            // The firmware driver observer is not attached once the latest version is recorded as
            // failed for this device.
            if (!SharedPreferencesHelper.getInstance().isFirmwareFailed(device, metadata.getLatestVersion())) {
                HeadphonesDetailViewModel model = viewModel;
                Identified identified = model.device.getFeature(Identified.class);
                if (identified != null) {
                    identified.addObserver(Identified.class, new HeadphonesDetailViewModel.FirmwareDriverObserver(model));
                }
            }
        }

        // The battery receiver is only re-registered after onDetailsChanged has created it. The
        // download receiver is registered every time and unregistered in f().
        if (batteryReceiver != null) {
            l().registerReceiver(batteryReceiver, batteryFilter);
        }

        l().registerReceiver(deviceReceiver, firmwareFilter);
    }

    @Override
    public final void f() {
        FragmentActivity activity = k();
        if (activity != null) {
            if (batteryReceiver != null) {
                try {
                    activity.unregisterReceiver(batteryReceiver);
                } catch (IllegalArgumentException ignored) {
                    // The battery receiver may not have been registered
                }
            }

            // The download receiver is unregistered without a guard, relying on e() having
            // registered it.
            activity.unregisterReceiver(deviceReceiver);
        }

        super.f();
    }

    @Override
    public final void g() {
        // The dialogs are dismissed here so none stays attached to the window after this point.
        if (factoryResetDialog != null) {
            factoryResetDialog.dismiss();
        }

        if (infoDialog != null) {
            infoDialog.dismiss();
        }

        if (firmwareDialog != null) {
            firmwareDialog.dismiss();
        }

        super.g();
    }
}
