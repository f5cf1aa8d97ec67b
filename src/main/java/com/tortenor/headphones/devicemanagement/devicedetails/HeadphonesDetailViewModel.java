/*
 * Builds and maintains the ordered row list for a headphone's detail screen, and reports list
 * edits to the inherited listener through refreshList. The constructor lays out the rows and
 * registers adapters on the device's Labeled, Toggleable and Identified features. Those callbacks,
 * and onReady, later add the registration row, the sensitivity rows, and either the firmware extra
 * rows or the failed-update rows. While a firmware update is busy, three progress rows take the
 * place of the version row. The ValueListener callbacks move their progress and stage until
 * onCancelled, onFailed or onError swaps them out. Wear sensor, sensitivity and battery level
 * changes arrive through propertyChange, with listeners attached on ON_START and detached on
 * ON_STOP.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.common.core.callback.ErrorHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.capability.Labeled;
import com.tortenor.devicelibrary.capability.Toggleable;
import com.tortenor.devicelibrary.capability.Versioned;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.devicedetails.identity.MacAddressItem;
import com.tortenor.headphones.devicemanagement.devicedetails.identity.SerialNumberItem;
import com.tortenor.headphones.devicemanagement.devicedetails.reset.FactoryResetItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareDescriptionItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareInProgressItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareProgressItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareStageItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareVersionItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.LatestFirmwareVersionItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.PhoneLowBatteryItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.PxLowBatteryItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.ReleaseNotesLinkItem;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.UpdateFirmwareButtonItem;
import com.tortenor.headphones.devicemanagement.devicedetails.wearsensor.WearSensorDescriptionItem;
import com.tortenor.headphones.devicemanagement.devicedetails.wearsensor.WearSensorSensitivityItem;
import com.tortenor.headphones.devicemanagement.devicedetails.wearsensor.WearSensorToggleItem;
import com.tortenor.headphones.devicemanagement.info.BaseActionableItem;
import com.tortenor.headphones.devicemanagement.info.ButtonItem;
import com.tortenor.headphones.devicemanagement.info.DividerItem;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.ItemsModel;
import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.devicemanagement.info.TextItem;
import com.tortenor.headphones.devicemanagement.info.TitleItem;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.metadata.ProcessLifecycleManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HeadphonesDetailViewModel extends ItemsModel
    implements LifecycleObserver, ValueFeature.ValueListener, PropertyChangeListener {
  /**
   * View hooks that switch the screen between updating, completed and failed states as the update
   * moves on.
   */
  final ViewCallbacks callbacks;

  final FirebaseManager firebase;

  /**
   * The device every feature is looked up on; it is also handed to the superclass and to the rows
   * that read device data.
   */
  final Device serviceLocator;
  /**
   * Null until an Identified adapter callback stores the feature; startListeners and stopListeners
   * skip device listening while it is null.
   */
  ValueFeature firmwareDriver;
  /**
   * Read for registered addresses, failed firmware versions and the required battery level.
   */
  final SharedPreferencesHelper deviceRegistry;
  /**
   * Replaced by setFirmwareInfo; onReady checks it with ensureFirmwareReady before any firmware
   * rows change.
   */
  FirmwareInfo firmwareInfo;

  /**
   * True while this model is attached to firmwareDriver, so each add and remove happens once per
   * pairing.
   */
  private boolean listening;
  /**
   * Set by the first completeFirmwareUpdate call that swaps rows.
   */
  private boolean firmwareSwapped;
  /**
   * Insert positions for the three sensitivity rows, set by computeIndices from the first divider.
   */
  private int firstIndex;
  private int secondIndex;
  private int thirdIndex;
  private DetailUpdateListener detailUpdateListener;
  /**
   * Passed to ensureFirmwareReady in onReady.
   */
  private final File dataFile;
  /**
   * Unregistered by the constructor while updating, and registered again by onCancelled, onFailed
   * and onError.
   */
  private final ProcessLifecycleManager lifecycleManager;

  /**
   * Only removeItem reads it, to keep updateButtonItem collapsed while it is in the list.
   */
  final PhoneLowBatteryItem phoneLowBatteryItem;
  /**
   * Its presence shows that setFirmwareInfo has added the extra rows; insertItem and the battery
   * adapter check for it.
   */
  final UpdateFirmwareButtonItem updateButtonItem;
  final TitleItem firmwareTitleItem;

  final PxLowBatteryItem batteryWarningItem; // Shown while the battery is below the required level
  FirmwareInProgressItem inProgressItem; // Only added for progress
  FirmwareProgressItem progressItem; // Only added for progress
  FirmwareStageItem stageItem; // Only added for progress
  /**
   * Replaced with a padded copy whenever the failed-update rows are shown.
   */
  LatestFirmwareVersionItem versionItem;
  /**
   * Shown under versionItem after a failure, in place of the progress rows or currentVersionItem.
   */
  final TextItem updateFailedItem;

  final TitleItem detailsTitleItem;
  final SerialNumberItem serialNumberItem;
  /**
   * Created only for an address that is not registered.
   */
  ButtonItem registrationItem;
  final MacAddressItem macAddressItem;
  // Added and removed with the wear sensor setting
  private final TitleItem sensitivityTitleItem;
  private final TextItem sensitivityTextItem;
  final WearSensorSensitivityItem wearSensorSensitivityItem;

  final FirmwareVersionItem currentVersionItem;
  /**
   * The rows setFirmwareInfo inserts after currentVersionItem, in this order.
   */
  final List<ListItem> extraItems;
  final WearSensorDescriptionItem wearSensorDescriptionItem;
  final WearSensorToggleItem wearSensorToggleItem;
  /**
   * Source of the wear sensor power state; null when the device lacks the Toggleable feature.
   */
  Toggleable wearSensorSource;
  /**
   * Versioned feature whose batteryLevel property drives the battery warning; may be null.
   */
  private Versioned batterySource;

  /**
   * Row order is fixed here: footer, then either the progress rows (updating) or currentVersionItem, a
   * divider, the wear sensor rows, a divider, the identity rows and the factory reset block.
   * extraItems stays out of the list until setFirmwareInfo adds it.
   */
  HeadphonesDetailViewModel(ItemsListener observer, Device locator,
      SharedPreferencesHelper cache, FirmwareInfo info, Context context,
         ViewCallbacks callbacks, FirebaseManager firebase, File file,
         ProcessLifecycleManager lifecycleManager, DetailUpdateListener detailUpdateListener) {
    super(observer, locator);
    this.serviceLocator = locator;
    this.deviceRegistry = cache;
    this.callbacks = callbacks;
    this.firebase = firebase;
    this.firmwareInfo = info;
    this.lifecycleManager = lifecycleManager;
    this.detailUpdateListener = detailUpdateListener;
    this.dataFile = file;

    // One DividerItem instance is added three times; findSeparatorIndices matches by type, so
    // every occurrence counts.
    DividerItem divider = new DividerItem();
    // The three sensitivity rows are built here but placed only by showOptionalItems.
    sensitivityTitleItem = new TitleItem(R.string.HPN_003_15, true);
    wearSensorSensitivityItem = new WearSensorSensitivityItem(locator, info, firebase);
    sensitivityTextItem = new TextItem(R.string.HPN_003_16, R.dimen.info_item_sensitivity_description_top_padding);
    phoneLowBatteryItem = new PhoneLowBatteryItem();
    updateButtonItem = new UpdateFirmwareButtonItem();
    batteryWarningItem = new PxLowBatteryItem();
    inProgressItem = new FirmwareInProgressItem(context);
    versionItem = new LatestFirmwareVersionItem(this.firmwareInfo);
    updateFailedItem = new TextItem(R.string.HPN_003_11, R.dimen.info_item_update_Failed_top_padding);
    detailsTitleItem = new TitleItem(R.string.HPN_003_18, true);
    firmwareTitleItem = new TitleItem(R.string.HPN_003_02, false);
    serialNumberItem = new SerialNumberItem(locator);
    currentVersionItem = new FirmwareVersionItem(locator);
    macAddressItem = new MacAddressItem(locator);
    wearSensorDescriptionItem = new WearSensorDescriptionItem(locator);
    wearSensorToggleItem = new WearSensorToggleItem(locator, this.firebase, firmwareInfo);
    FirmwareDescriptionItem descriptionItem = new FirmwareDescriptionItem(context, info);
    ReleaseNotesLinkItem releaseNotesItem = new ReleaseNotesLinkItem(context);
    items.add(firmwareTitleItem);

    // While updating, the three progress rows replace currentVersionItem. The lifecycle observer stays
    // unregistered until onCancelled, onFailed or onError registers it again.
    if (isFirmwareBusy()) {
      this.lifecycleManager.unregisterObserver();

      inProgressItem = new FirmwareInProgressItem(context);
      progressItem = new FirmwareProgressItem();
      stageItem = new FirmwareStageItem();

      items.add(stageItem);
      items.add(progressItem);
      items.add(inProgressItem);
      this.callbacks.showUpdatingState();
    }
    else {
      // On the idle path the version row sits at index 1, under the title.
      items.add(currentVersionItem);
    }

    items.add(divider);
    items.add(wearSensorToggleItem);
    items.add(wearSensorDescriptionItem);
    items.add(divider);
    items.add(detailsTitleItem);
    items.add(serialNumberItem);
    items.add(macAddressItem);

    // The Labeled callback inserts the registration row later, counted from where detailsTitleItem
    // sits at that time.
    Labeled labeled = locator.getFeature(Labeled.class);
    if (labeled != null) {
      labeled.registerAdapter(Labeled.class, new ErrorHandler() {
        @Override
        public final void onResult(Object result, Object error) {
          Labeled labeled = (Labeled)result;
          // The row goes after detailsTitleItem, serialNumberItem and macAddressItem. With detailsTitleItem at 7, it is
          // inserted at 10.
          int insertIndex = items.indexOf(detailsTitleItem) + 3;
          List<ListItem> list1;
          InfoItem item;

          // Registered addresses get a text row. Others get a button, which is collapsed when
          // updating, and detailsTitleItem is marked checked.
          if (cache.isRegisteredDevice(labeled.getAddress())) {
            list1 = items;
            item = new TextItem(R.string.HPN_003_25, R.dimen.info_item_device_registered_text_top_padding);
          }
          else {
            registrationItem = new ButtonItem();
            if (isFirmwareBusy()) {
              registrationItem.setExpanded(false);
            }
            detailsTitleItem.setChecked(true);

            list1 = items;
            item = registrationItem;
          }
          list1.add(insertIndex, item);
        }
      });
    }

    // The factory reset block closes the list.
    items.add(divider);
    items.add(new TitleItem(R.string.HPN_003_23, true));
    items.add(new TextItem(R.string.HPN_003_24, R.dimen.info_item_factory_reset_text_top_padding));
    items.add(new FactoryResetItem(locator, info));

    // Built now but kept out of items, so setFirmwareInfo can splice them in as one block.
    extraItems = new ArrayList<>();
    extraItems.add(versionItem);
    extraItems.add(releaseNotesItem);
    extraItems.add(descriptionItem);
    extraItems.add(updateButtonItem);

    // Runs after the dividers exist, since computeIndices needs at least one. Rows added above the
    // first divider later shift the real slots until propertyChange recomputes them.
    computeIndices();

    wearSensorSource = locator.getFeature(Toggleable.class);
    batterySource = serviceLocator.getFeature(Versioned.class);
    // When the sensor reports powered, the sensitivity rows go in at the indices computed above,
    // before the refresh.
    if (wearSensorSource != null) {
      wearSensorSource.registerAdapter(Toggleable.class, new ErrorHandler() {
        @Override
        public final void onResult(Object result, Object error) {
          Toggleable toggleable = (Toggleable)result;
          if (toggleable.isPowered()) {
            showOptionalItems();
          }
          refresh(true);
        }
      });
    }

    Identified identified = locator.getFeature(Identified.class);
    if(identified != null) {
      identified.registerAdapter(Identified.class, new ErrorHandler() {
        @Override
        public final void onResult(Object result, Object error) {
          // The driver comes from the identified feature captured at construction, not from
          // result.
          firmwareDriver = (ValueFeature)identified.getFeature();
          // progressItem is only set on the updating path, so the progress listener is only attached
          // there.
          if(progressItem != null) {
            startDeviceListening();
            // Progress starts from the value when the driver reports available, and from its state
            // otherwise.
            progressItem.setProgress(firmwareDriver.isAvailable() ? firmwareDriver.value : firmwareDriver.getState());
            refreshList();
          }
        }
      });
    }
  }

  /**
   * Runs the superclass setup, then loads the firmware rows unless an update is busy.
   */
  @Override
  public final void onReady() {
    super.onReady();

    // Nothing is loaded while updating, since the progress rows own the firmware section then.
    if (isFirmwareBusy()) {
      return;
    }
    Identified identified = serviceLocator.getFeature(Identified.class);
    if(identified != null) {
      identified.registerAdapter(Identified.class, new ErrorHandler() {
        @Override
        public final void onResult(Object result, Object error) {
          // Nothing changes unless ensureFirmwareReady succeeds for this device and dataFile.
          if(firmwareInfo.ensureFirmwareReady(serviceLocator, dataFile)) {
            if (deviceRegistry.isFirmwareFailed(serviceLocator, firmwareInfo.getLatestVersion())) {
              // Skipped when the failed rows already replace the version row, so repeated
              // callbacks don't add them twice.
              if (!items.contains(currentVersionItem) && items.contains(updateFailedItem)) {
                return;
              }
              // The index is read before currentVersionItem is removed. versionItem and updateFailedItem
              // then take that slot and the one after it.
              int index = indexOfItem(FirmwareVersionItem.class);
              versionItem = new LatestFirmwareVersionItem(
                          firmwareInfo, R.dimen.info_item_latest_firmware_top_padding);
              items.remove(currentVersionItem);
              items.add(index, versionItem);
              items.add(index + 1, updateFailedItem);
              refreshList();
            }
            else {
              // When the latest version has not failed, the normal extra rows go in instead.
              setFirmwareInfo(firmwareInfo);
            }
            // The firmware title is checked on both paths.
            firmwareTitleItem.setChecked(true);
          }
        }
      });
    }
  }

  /**
   * Handles three named properties; any other name still cycles the listeners and refreshes.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String prop = evt.getPropertyName();
    // Listeners come off before the list is edited and go back on before the refresh. Indices are
    // recomputed so that rows added since construction are counted.
    stopListeners();
    computeIndices();
    byte caseIndex = -1;
    // The hash picks a branch and equals confirms it. A name whose hash matches but whose text
    // differs keeps caseIndex at -1, so only the outer steps run.
    int hash = prop.hashCode();
    switch (hash) {
      case -1708606089:
        if (prop.equals("batteryLevel"))
          caseIndex = 2;
        break;
      case -1032322840:
        if (prop.equals("wearSensorEnabled"))
          caseIndex = 0;
        break;
      case 564403871:
        if (prop.equals("sensitivity"))
          caseIndex = 1;
        break;
    }
    switch (caseIndex) {
      case 0:
        // The new value is unboxed, so it must be a non-null Boolean here and an Integer for
        // batteryLevel.
        if((boolean)evt.getNewValue()) {
          showOptionalItems();
          refreshList();
        }
        else {
          // Turning the sensor off takes out all three sensitivity rows.
          items.remove(sensitivityTitleItem);
          items.remove(sensitivityTextItem);
          items.remove(wearSensorSensitivityItem);
          refreshList();
        }
        break;
      case 1:
        // A sensitivity change only needs a redraw.
        refreshList();
        break;
      case 2:
        updateBatteryWarning((int)evt.getNewValue());
        break;
    }
    startListeners();
    refresh(true);
  }

  /**
   * Runs on ON_START. It adds named listeners on the wear sensor and battery sources, and on the
   * firmware driver once it is known.
   */
  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void startListeners() {
    super.startListeners();
    if (wearSensorSource != null) {
      wearSensorSource.addNamedListener("wearSensorEnabled", this);
    }
    if (batterySource != null) {
      batterySource.addNamedListener("batteryLevel", this);
    }
    if (firmwareDriver != null) {
      startDeviceListening();
    }
  }

  /**
   * Mirror of startListeners on ON_STOP; stopDeviceListening does nothing unless listening is set.
   */
  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void stopListeners() {
    super.stopListeners();
    if (wearSensorSource != null) {
      wearSensorSource.removeNamedListener("wearSensorEnabled", this);
    }
    if (batterySource != null) {
      batterySource.removeNamedListener("batteryLevel", this);
    }
    if (firmwareDriver != null) {
      stopDeviceListening();
    }
  }

  @Override
  public final void onReset() {
    // Relies on progressItem and stageItem, which exist only if the model was built while updating.
    // Without them there are no progress rows to update.
    if (this.progressItem == null) {
      return;
    }
    // Progress restarts at 0 and the stage flips to installing.
    this.progressItem.setProgress(0);
    this.stageItem.setInstalling(true);
    this.refreshList();
  }

  @Override
  public final void onDetached(DeviceFeature feature) {

  }

  @Override
  public final void onChanged() {
    // Clears the installing stage once; later calls with it already false do nothing.
    if (stageItem != null && stageItem.installing) {
      stageItem.setInstalling(false);
      refreshList();
    }
  }

  @Override
  public final void onStateSet(int state) {
    if (progressItem == null) {
      return;
    }
    // The progress row and the stage each refresh only when they change. For example, a state of
    // 35 on a row already at 35, with installing already true, refreshes nothing.
    if (state != progressItem.progress) {
      progressItem.setProgress(state);
      refreshList();
    }
    if (!stageItem.installing) {
      stageItem.setInstalling(true);
      refreshList();
    }
  }

  @Override
  public final void onValueSet(int value) {
    // Same change check as onStateSet, but the stage is left alone.
    if (progressItem != null && value != progressItem.progress) {
      progressItem.setProgress(value);
      refreshList();
    }
  }

  @Override
  public final void onCancelled(DeviceFeature feature) {
    // The observer is registered again at once, while the row swap is queued on the main thread's
    // looper so the list is edited there.
    this.lifecycleManager.registerObserver();
    (new Handler(Looper.getMainLooper())).post(() -> completeFirmwareUpdate());
  }

  @Override
  public final void onFailed(DeviceFeature feature, AccountResponse response) {
    // Ignored when no progress row is listed, so a failure reported outside the updating layout
    // leaves the rows alone.
    if (indexOfItem(FirmwareProgressItem.class) < 0) {
      return;
    }
    this.lifecycleManager.registerObserver();
    swapFirmwareItems();
    this.callbacks.showTransferFailedState();
    stopDeviceListening();
  }

  @Override
  public final void onError(DeviceFeature feature, AccountResponse response) {
    // There is no progress-row check here; swapFirmwareItems itself returns when none of the three
    // rows is present.
    this.lifecycleManager.registerObserver();
    swapFirmwareItems();
    this.callbacks.showInstallFailedState();
    stopDeviceListening();
  }

  final void updateBatteryWarning(int batteryLevel) {
    // The required level is read from preferences with "50" passed as default. A level of 40
    // against 50 shows the warning, unless updating.
    if (batteryLevel < this.deviceRegistry.getInt("com.tortenor.headphones.PREFERENCE_KEY_REQUIRED_DEVICE_BATTERY", "50") && !isFirmwareBusy()) {
      // insertItem skips the insertion unless updateButtonItem is shown.
      insertItem(batteryWarningItem, true);
    }
    else {
      removeItem(batteryWarningItem, true);
    }
  }

  private void computeIndices() {
    // Example: a first divider at 2 gives firstIndex 5, secondIndex 6 and thirdIndex 7. The
    // sensitivity rows then land after the toggle and description rows at 3 and 4, and before the
    // next divider.
    int separatorIndex = findSeparatorIndices().get(0) + 2;
    this.firstIndex = ++separatorIndex;
    this.secondIndex = ++separatorIndex;
    this.thirdIndex = this.secondIndex + 1;
  }

  final void swapFirmwareItems() {
    int indexOfInProgressItem = items.indexOf(this.inProgressItem);
    int indexOfProgressItem = items.indexOf(this.progressItem);
    int indexOfStageItem = items.indexOf(this.stageItem);
    // A second failure callback finds no progress rows and stops here.
    if (indexOfInProgressItem < 0 && indexOfProgressItem < 0 && indexOfStageItem < 0) {
      return;
    }
    // The rows sit in the order stageItem, progressItem, inProgressItem, so removing from the highest index
    // down keeps the other indices valid.
    this.items.remove(indexOfInProgressItem);
    this.items.remove(indexOfProgressItem);
    this.items.remove(indexOfStageItem);

    // A padded copy replaces versionItem, so setFirmwareInfo later removes this instance.
    this.versionItem = new LatestFirmwareVersionItem(
        this.firmwareInfo, R.dimen.info_item_latest_firmware_top_padding);

    // With stageItem at 1 and progressItem at 2, versionItem lands at 1 and updateFailedItem at 2.
    this.items.add(indexOfStageItem, this.versionItem);
    this.items.add(indexOfProgressItem, this.updateFailedItem);
    refreshList();
  }

  final void insertItem(BaseActionableItem item, boolean shouldRefresh) {
    int insertIndex;
    // Does nothing before the extra rows are added, or when item is already present.
    if (!this.items.contains(this.updateButtonItem) || this.items.contains(item)) {
      return;
    }
    // Goes one row above the first divider, which places it just before updateButtonItem. The button is
    // collapsed while a warning shows.
    insertIndex = findSeparatorIndices().get(0) - 1;

    // With firmwareTitleItem at 0, currentVersionItem at 1, the four extra rows at 2 to 5 and the
    // divider at 6, the item goes in at 5 and the button moves to 6.
    this.items.add(insertIndex, item);

    this.updateButtonItem.setExpanded(false);

    if (shouldRefresh) {
      refreshList();
    }
  }

  private List<Integer> findSeparatorIndices() {
    // Collects every divider position in list order; entry 0 is the topmost, which insertItem and
    // computeIndices use.
    List<Integer> indexList = new ArrayList<>();
    for (int i = 0; i < this.items.size(); ++i) {
      if (this.items.get(i) instanceof DividerItem) {
        indexList.add(i);
      }
    }
    return indexList;
  }

  final void refreshList() {
    // Hands the whole list, not a diff, to the listener.
    this.listener.onItemsChanged(this.items);
  }

  private void stopDeviceListening() {
    // Guarded by listening, so a call without a matching start leaves the driver alone.
    if (this.listening) {
      this.listening = false;
      this.firmwareDriver.removeListener(this);
   }
  }

  final boolean isFirmwareBusy() {
    // Looked up on every call, so the answer follows the feature's current flags; with no
    // Identified feature the answer is not busy.
    Identified identified = this.serviceLocator.getFeature(Identified.class);
    if (identified != null) {
      ValueFeature valueFeature = (ValueFeature) identified.getFeature();
      // Either flag on the value feature counts as busy.
      return valueFeature.isAvailable() || valueFeature.isEnabled();
    }
    return false;
  }

  private void completeFirmwareUpdate() {
    // firmwareSwapped makes the swap run at most once. Later calls only stop listening and report
    // the completed state.
    if (this.firmwareSwapped || !this.items.contains(this.inProgressItem)) {
      // This branch is also taken when the in-progress row was never added, as in a model built
      // while idle.
      this.stopDeviceListening();
      this.callbacks.showUpdateCompletedState();
      return;
    }
    this.firmwareSwapped = true;

    int indexOfInProgressItem = this.items.indexOf(this.inProgressItem);
    int indexOfProgressItem = this.items.indexOf(this.progressItem);
    int indexOfStageItem = this.items.indexOf(this.stageItem);

    // Rows are removed from the highest index down, so the saved indices stay valid. With stage at
    // 1, progress at 2 and in-progress at 3, the new version row ends up at 1.
    this.items.remove(indexOfInProgressItem);
    this.items.remove(indexOfProgressItem);
    this.items.remove(indexOfStageItem);
    // A fresh version row takes the slot stageItem held.
    this.items.add(indexOfStageItem, new FirmwareVersionItem(this.serviceLocator));

    this.refreshList();
    this.stopDeviceListening();
    this.callbacks.showUpdateCompletedState();
  }

  final void removeItem(BaseActionableItem item, boolean shouldRefresh) {
    // An absent item returns early, without touching the button or refreshing.
    if (this.items.contains(item)) {
      this.items.remove(item);
    }
    else {
      return;
    }

    // The button expands again only when neither battery warning remains in the list.
    if (!this.items.contains(this.batteryWarningItem) && !this.items.contains(this.phoneLowBatteryItem)) {
      this.updateButtonItem.setExpanded(true);
    }
    if (shouldRefresh) {
      this.refreshList();
    }
  }

  final void setFirmwareInfo(FirmwareInfo info) {
    this.firmwareInfo = info;
    // Runs only while the extra rows are absent and the latest version has not failed on this
    // device. The extra rows go right after currentVersionItem.
    if (!items.contains(updateButtonItem)
        && !deviceRegistry.isFirmwareFailed(serviceLocator, firmwareInfo.getLatestVersion())) {
      // Clears any failed-update rows that onReady may have shown, so the normal block replaces
      // them.
      items.remove(versionItem);
      items.remove(updateFailedItem);

      versionItem.version = info.getLatestTitle();
      // Example: currentVersionItem at 1 puts the four rows at 2 to 5.
      items.addAll(items.indexOf(currentVersionItem)  + 1, extraItems);
      refreshList();

      // The listener is told only after the list has been refreshed.
      detailUpdateListener.onDetailsChanged();

      if (batterySource != null) {
        // When the battery source reports, the warning is evaluated with versioned.getVersion() as
        // the level, but only while the update button is still listed.
        batterySource.registerAdapter(Versioned.class, new ErrorHandler() {
          @Override
          public final void onResult(Object result, Object error) {
            Versioned versioned = (Versioned) result;
            if (items.contains(HeadphonesDetailViewModel.this.updateButtonItem)) {
              updateBatteryWarning(versioned.getVersion());
            }
          }
        });
      }
    }
  }

  private void startDeviceListening() {
    // Guarded by listening, so repeated starts attach this model once.
    if (!this.listening) {
      this.listening = true;
      this.firmwareDriver.addListener(this);
    }
  }

  final void showOptionalItems() {
    // Each row is added only if absent, at the indices from the last computeIndices; callers
    // refresh afterwards.
    if (!this.items.contains(this.sensitivityTitleItem)) {
      this.items.add(this.firstIndex, this.sensitivityTitleItem);
    }
    if(!this.items.contains(this.sensitivityTextItem)) {
      this.items.add(this.secondIndex, this.sensitivityTextItem);
    }
    if(!this.items.contains(this.wearSensorSensitivityItem)) {
      this.items.add(this.thirdIndex, this.wearSensorSensitivityItem);
    }
  }

  /**
   * Implemented by the view. showUpdatingState comes from the constructor, and the other three
   * from completeFirmwareUpdate, onFailed and onError.
   */
  interface ViewCallbacks {
    void showUpdatingState();
    void showUpdateCompletedState();
    void showTransferFailedState();
    void showInstallFailedState();
  }
}
