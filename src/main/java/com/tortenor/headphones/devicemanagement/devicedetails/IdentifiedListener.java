/*
 * Handles a loaded Identified feature by storing its ValueFeature as the model's firmwareDriver
 * and matching the rows to the driver's flags. While busy, it pushes the value or the state into
 * the progress rows. Otherwise an active, unfailed FirmwareDriver, or any other active driver,
 * goes to onCancelled to complete, and a failed FirmwareDriver swaps in the failed rows.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

import com.common.core.callback.ErrorHandler;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.firmware2.FirmwareDriver;
import com.tortenor.devicelibrary.capability.Identified;

/**
 * Reacts to a loaded Identified feature. It syncs progress rows while updating; otherwise it
 * resolves a finished update.
 */
final class IdentifiedListener implements ErrorHandler {
  final HeadphonesDetailViewModel viewModel;

  IdentifiedListener(HeadphonesDetailViewModel viewModel) {
    super();
    this.viewModel = viewModel;
  }

  @Override
  public final void onResult(Object result, Object error) {
    Identified identified = (Identified) result;
    this.viewModel.firmwareDriver = (ValueFeature) identified.getFeature();
    // An available driver means the value phase, so the stage leaves installing; otherwise the
    // state drives progress and installing is set.
    if (viewModel.isFirmwareBusy()) {
      if (this.viewModel.progressItem != null) {
        if (this.viewModel.firmwareDriver.isAvailable()) {
          viewModel.stageItem.setInstalling(false);
          this.viewModel.onValueSet(viewModel.firmwareDriver.value);
        }
        else {
          viewModel.stageItem.setInstalling(true);
          this.viewModel.onStateSet(viewModel.firmwareDriver.getState());
        }
        viewModel.refreshList();
      }
    }
    else if (viewModel.firmwareDriver != null) {
      if (viewModel.firmwareDriver instanceof FirmwareDriver) {
        FirmwareDriver driver = (FirmwareDriver) viewModel.firmwareDriver;
        // An inactive, unfailed FirmwareDriver leaves the rows unchanged.
        if (!driver.active || driver.failed) {
          if (driver.failed) {
            viewModel.swapFirmwareItems();
          }
        }
        else {
          viewModel.onCancelled(driver);
        }
      }
      else if (viewModel.firmwareDriver.active) {
        this.viewModel.onCancelled(viewModel.firmwareDriver);
      }
    }
  }
}
