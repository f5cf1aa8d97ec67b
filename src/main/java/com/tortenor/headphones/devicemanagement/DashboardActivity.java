/*
 * Hosts the screens of a single device, which it holds as DeviceSettings taken from the launch
 * intent or from saved state. On a fresh start it stacks the dashboard and, depending on the
 * firmware value of the device, the detail and completion screens. Between onStart and onStop it
 * listens to the device manager; device removal, some BLE discoverer errors, or a featureless
 * update after the completion screen all lead to DiscoveryActivity. The exits through
 * returnToDiscovery and goToDiscoveryWithError clear the task. The device field is written back in
 * onSaveInstanceState and read again in onCreate.
 */
package com.tortenor.headphones.devicemanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettings;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.headphones.BaseActivity;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.devicemanagement.dashboard.DashboardFragment;
import com.tortenor.headphones.devicemanagement.devicedetails.DeviceDetailFragment;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.FirmwareUpdateCompletedFragment;
import com.tortenor.headphones.devicemanagement.rename.RenameFragment;
import com.tortenor.headphones.sharedutilities.content.SettingsFragment;
import com.tortenor.headphones.sharedutilities.content.articledetail.ArticleDetailFragment;
import com.tortenor.headphones.sharedutilities.articles.ArticleListFragment;
import com.tortenor.headphones.sharedutilities.metadata.BackgroundFetchJobService;
import com.common.core.error.AccountResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class DashboardActivity extends BaseActivity
		implements DeviceManager.DeviceManagerListener
{
	/**
	 * Settings of the shown device; returnToDiscovery sets it to null, as does a removal while an
	 * article, settings or busy detail screen is open.
	 */
	private DeviceSettings device;

	/**
	 * Tags the intent with the device's "mac" setting under "isReturnedFromDashboard"; with no
	 * device held, the intent is left unchanged.
	 */
	private void addReturnExtra(Intent intent)
	{
		if (device != null)
		{
			intent.putExtra("isReturnedFromDashboard",
					device.getSetting("mac"));
		}
	}

	private static void logFirebaseToken(Task<InstanceIdResult> task)
	{
		if (task.isSuccessful())
		{
			// The token is read but not used any further
			String token = task.getResult().getToken();
		}
	}

	/**
	 * Busy means the Identified feature's value is available or enabled; a device without
	 * Identified counts as not busy.
	 */
	private static boolean isFirmwareBusy(Device device)
	{
		Identified identifierOfActive = device.getFeature(Identified.class);

		if (identifierOfActive != null)
		{
			ValueFeature active = identifierOfActive.getFeature();

			return active.isAvailable() || active.isEnabled();
		}

		return false;
	}

	/**
	 * Like returnToDiscovery, but it adds a flag from the firmware value: available gives
	 * FIRMWARE_TRANSFER_FAILED, otherwise enabled gives FIRMWARE_APPLY_FAILED, and neither adds no
	 * flag. The isFinishing guard stops a second launch.
	 */
	private void goToDiscoveryWithError()
	{
		if (isFinishing())
		{
			return;
		}
		Intent intent = new Intent(this, DiscoveryActivity.class);

		Device found = DiscoveryHelper.getInstance().discoveryManager.getDevice(device);

		if (found != null)
		{
			Identified identifier = found.getFeature(Identified.class);

			if (identifier != null)
			{
				ValueFeature active = identifier.getFeature();

				if (active.isAvailable())
				{
					intent.putExtra("FIRMWARE_TRANSFER_FAILED", true);
				}
				else if (active.isEnabled())
				{
					intent.putExtra("FIRMWARE_APPLY_FAILED", true);
				}
			}
		}

		addReturnExtra(intent);
		startActivity(intent);
		// finishAffinity closes this activity and those below it in the task, so back does not
		// return here; 0,0 turns off the transition animation.
		finishAffinity();
		overridePendingTransition(0, 0);
	}

	private void disconnectDevice()
	{
		Device current = deviceManager.getDevice(device);
		if (current != null)
		{
			Connectable connectable = current.getFeature(Connectable.class);
			if (connectable != null && connectable.isConnected())
			{
				connectable.disconnect();
			}
		}
	}

	@Override
	public final void onStarted() {}

	@Override
	public final void onDeviceAdded(Device device) {}

	@Override
	public final void onDiscovererStateChanged(DeviceManager deviceManager,
			Discoverer discoverer)
	{
		// Only errors from the BLE discoverer are acted on.
		if (!(discoverer instanceof BleDiscoverer))
		{
			return;
		}

		AccountResponse response = discoverer.getError();
		if (response != null)
		{
			int status = response.code;
			// Any error code other than 400 or 300 leaves for discovery, unless an article or
			// settings screen is showing.
			if (status != 400 && status != 300)
			{
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.fragment_container);

				if (!(fragment instanceof ArticleListFragment
						|| fragment instanceof ArticleDetailFragment
						|| fragment instanceof SettingsFragment))
				{
					goToDiscoveryWithError();
				}
			}
		}
	}

	@Override
	public final void onStopped() {}

	@Override
	public final void onDeviceRemoved(Device device)
	{
		// Another device than the one shown changes nothing here.
		if (this.device != null && !device.settings.equals(this.device))
		{
			return;
		}
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// These screens stay open after removal; clearing device means nothing is saved in
		// onSaveInstanceState, and any later removal passes the filter above.
		if (current instanceof ArticleListFragment
				|| current instanceof ArticleDetailFragment
				|| current instanceof SettingsFragment
				|| (current instanceof DeviceDetailFragment
				&& ((DeviceDetailFragment) current).isFirmwareBusy()))
		{
			this.device = null;
			return;
		}

		returnToDiscovery();
	}

	@Override
	public final void onDeviceUpdated(Device device)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// Updates are acted on only while the firmware completion screen is showing.
		if (fragment instanceof FirmwareUpdateCompletedFragment)
		{
			// After the completion screen, a retained device with no features is disconnected and
			// the user is sent to discovery, when it is the device shown.
			if (device.isRetained() && !device.hasFeatures()
					&& (this.device == null || device.settings.equals(this.device)))
			{
				disconnectDevice();
				returnToDiscovery();
			}
		}
	}

	@Override
	public final boolean onSupportNavigateUp()
	{
		onBackPressed();
		return true;
	}

	public final void returnToDiscovery()
	{
		if (isFinishing())
		{
			return;
		}
		Intent intent = new Intent(this, DiscoveryActivity.class);
		addReturnExtra(intent);
		// Cleared after addReturnExtra, which still needs the settings to write the mac extra.
		device = null;

		startActivity(intent);
		finishAffinity();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed()
	{
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

		// Back on the dashboard closes the device session: the monitor stops listening, the
		// fragment is detached from it, the device is disconnected, manager callbacks stop, and
		// the activity finishes without opening discovery.
		if (currentFragment instanceof DashboardFragment)
		{
			final DashboardFragment fragment = ((DashboardFragment) currentFragment);
			fragment.connectionMonitor.stopListener();
			fragment.connectionMonitor.removeListener(fragment);
			disconnectDevice();
			deviceManager.removeListener(this);
			finish();
		}
		else if (currentFragment instanceof ArticleListFragment)
		{
			AccountResponse response = DiscoveryHelper.getInstance().discoverer.getError();
			// A discoverer error with code 200 opens discovery with a slide animation; otherwise
			// the list is left by commitFragment while a device is held, or through
			// returnToDiscovery when none is.
			if (response != null && response.code == 200)
			{
				Intent intent = new Intent(this, DiscoveryActivity.class);
				startActivity(intent);
				finishAffinity();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
			else if (device != null)
			{
				commitFragment(fragmentManager, currentFragment);
			}
			else
			{
				returnToDiscovery();
			}
		}
		else if ((!(currentFragment instanceof DeviceDetailFragment))
				|| !((DeviceDetailFragment) currentFragment).isFirmwareBusy())
		{
			commitFragment(fragmentManager, currentFragment);
		}
	}

	@SuppressLint("MissingFirebaseInstanceTokenRefresh")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BackgroundFetchJobService.schedule(this);

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(DashboardActivity::logFirebaseToken);

		// On recreation only the device settings are restored; super.onCreate restores the
		// fragments themselves, so the stack is not built again.
		if (savedInstanceState != null)
		{
			DeviceSettingsParcel devicePeek = savedInstanceState.getParcelable(
					"com.tortenor.devicelibrary.ParcelableDeviceIdentifier");

			if (devicePeek != null)
			{
				device = devicePeek.settings;
			}
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			DeviceSettingsParcel parcel = bundle.getParcelable(
					"com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
			if (parcel != null)
			{
				device = parcel.settings;
				// A device the manager no longer knows sends the user back to discovery at once.
				Device found = deviceManager.getDevice(device);

				if (found == null)
				{
					returnToDiscovery();
					return;
				}

				boolean busy = isFirmwareBusy(found);
				boolean active = false;
				Identified identifier = found.getFeature(Identified.class);
				if (identifier != null)
				{
					ValueFeature activeFeature = identifier.getFeature();
					active = activeFeature.active;
				}

				// Order is dashboard, then detail when firmware is busy or the value is active,
				// then the completion screen only when active.
				boolean needsDetail = busy || active;

				FragmentManager manager = getSupportFragmentManager();
				DashboardFragment fragment = DashboardFragment.newInstance(parcel);

				showFragment(manager, fragment, needsDetail ? "DashboardFragment" : null);

				if (needsDetail)
				{
					showFragment(manager, DeviceDetailFragment.newInstance(parcel),
							"headphonesDetailFragmentTag");

					if (active)
					{
						showFragment(manager, FirmwareUpdateCompletedFragment.newInstance(parcel),
								"FirmwareUpdateCompletedFragment");
					}
				}
			}
		}
		else
		{
			returnToDiscovery();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (device != null)
		{
			outState.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
					new DeviceSettingsParcel(device));
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with removeListener in onStop, so manager callbacks arrive only while started.
		deviceManager.addListener(this);
		Device lastDashboardDevice = deviceManager.getDevice(device);

		if (lastDashboardDevice != null)
		{
			Connectable connectable = lastDashboardDevice.getFeature(Connectable.class);

			Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

			// A disconnected device whose firmware is not busy leads to discovery, except when the
			// dashboard is showing.
			if (connectable != null
					&& !connectable.isConnected()
					&& !isFirmwareBusy(lastDashboardDevice))
			{
				if (!(current instanceof DashboardFragment))
				{
					returnToDiscovery();
				}
			}
		}
		else
		{
			// The held device is not known to the manager, so the dashboard cannot show it.
			returnToDiscovery();
		}

		Discoverer discoverer = DiscoveryHelper.getInstance().discoverer;
		// Callbacks are not received while stopped, so an error already present at start is
		// handled as if the state had just changed.
		if (discoverer.getError() != null)
		{
			onDiscovererStateChanged(deviceManager, discoverer);
		}
	}

	@Override
	public void onStop()
	{
		deviceManager.removeListener(this);
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint()
	{
		// This is to dismiss the keyboard
		Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The keyboard is hidden only when the rename screen is showing.
		if (curFragment instanceof RenameFragment)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService
					(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null && getCurrentFocus() != null)
			{
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		super.onUserLeaveHint();
	}
}
