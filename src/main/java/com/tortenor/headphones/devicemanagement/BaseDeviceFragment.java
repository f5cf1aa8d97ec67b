/*
 * Base screen for one device: it reads a device identifier from the fragment arguments or saved
 * state, resolves it to a Device through the shared discovery manager, and builds a
 * DeviceConnectionMonitor whose property listening follows this fragment's lifecycle. Between
 * onResume and onPause the fragment may register itself with that monitor, so that losing the
 * connection while a dashboard-type screen is showing sends the user back to discovery. The host
 * context must implement ValueListener, which is held as toolbarListener from attach to detach.
 */
package com.tortenor.headphones.devicemanagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.capability.Connectable;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.dashboard.DashboardFragment;
import com.tortenor.headphones.devicemanagement.devicedetails.DeviceDetailFragment;
import com.tortenor.headphones.devicemanagement.rename.RenameFragment;
import com.tortenor.headphones.sharedutilities.ValueListener;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public class BaseDeviceFragment extends Fragment implements DeviceConnectionMonitor.ConnectionListener
{
	protected ValueListener toolbarListener;
	protected DeviceSettingsParcel deviceIdentifier;
	public Device device;
	/**
	 * Null whenever device is null, because loadDevice builds the monitor only after the device
	 * resolves.
	 */
	protected DeviceConnectionMonitor connectionMonitor;
	public FirebaseManager firebase;

	/**
	 * True only when the host is a DashboardActivity whose container shows the dashboard, the
	 * rename screen, or a detail screen with no firmware work running; a null activity fails the
	 * instanceof check and gives false.
	 */
	private static boolean isOnDashboardScreen(Activity activity)
	{
		if (activity instanceof DashboardActivity)
		{
			Fragment fragment = ((DashboardActivity) activity).getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);

			return (fragment instanceof DashboardFragment || fragment instanceof RenameFragment
					|| (fragment instanceof DeviceDetailFragment
					&& !((DeviceDetailFragment) fragment).isFirmwareBusy()));
		}
		return false;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// Attaching to a host that does not implement ValueListener fails at once with a
		// ClassCastException.
		if (context instanceof ValueListener)
		{
			toolbarListener = (ValueListener) context;
		}
		else
		{
			throw new ClassCastException(context.toString()
					+ " must implement ToolbarListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fresh fragment takes the identifier from its arguments; a recreated one takes the
		// value that onSaveInstanceState stored under the same key. If neither holds the key,
		// deviceIdentifier stays null, and loadDevice then leaves device and connectionMonitor
		// null.
		if (savedInstanceState == null)
		{
			Bundle bundle = getArguments();
			if (bundle != null
					&& bundle.containsKey("com.tortenor.devicelibrary.ParcelableDeviceIdentifier"))
			{
				deviceIdentifier = bundle.getParcelable(
						"com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
			}
		}
		else if (savedInstanceState.containsKey(
				"com.tortenor.devicelibrary.ParcelableDeviceIdentifier"))
		{
			deviceIdentifier = savedInstanceState.getParcelable(
					"com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
		}
		// Runs after deviceIdentifier is settled, because loadDevice reads it.
		loadDevice();
		firebase = FirebaseManager.getInstance();
	}

	/**
	 * Resolves device from deviceIdentifier through the device manager.
	 */
	protected void loadDevice()
	{
		DeviceManager manager = DiscoveryHelper.getInstance().discoveryManager;

		if (deviceIdentifier != null)
		{
			// Gives null when the manager does not know these settings; no monitor is then built,
			// and onResume and onPause skip their listener work.
			device = manager.getDevice(deviceIdentifier.settings);

			if (device != null)
			{
				// This fragment is the lifecycle owner, so the monitor starts listening on
				// ON_START and stops on ON_DESTROY of this fragment.
				connectionMonitor = new DeviceConnectionMonitor(device, this);
			}
		}
	}

	@Override
	public void onDetach()
	{
		toolbarListener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
				deviceIdentifier);
	}

	@Override
	public final void onConnectionChanged(boolean isConnected)
	{
		FragmentActivity activity = getActivity();
		// Only a disconnect acts, and only on a dashboard-type screen. device is non-null here,
		// since the monitor that calls back exists only when loadDevice found a device.
		if (isOnDashboardScreen(activity) && !isConnected)
		{
			((DashboardActivity) activity).returnToDiscovery();
			Connectable connectable = device.getFeature(Connectable.class);

			if (connectable != null)
			{
				connectable.connect();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity activity = getActivity();
		// Registration needs a resolved device on a dashboard-type screen, and the
		// DashboardFragment itself is never registered here; onPause undoes this.
		if (activity != null && activity instanceof DashboardActivity
				&& isOnDashboardScreen(activity) && device != null)
		{
			final FragmentManager fragmentManager = ((DashboardActivity) activity)
					.getSupportFragmentManager();
			if (fragmentManager != null)
			{
				final Fragment currentFragment = fragmentManager.findFragmentById(R.id
						.fragment_container);
				if (connectionMonitor != null && !(currentFragment instanceof DashboardFragment))
				{
					connectionMonitor.addListener(this);
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		// Removes the listener that onResume() may have added. Removing one that is absent does nothing.
		if (connectionMonitor != null)
		{
			connectionMonitor.removeListener(this);
		}

		super.onPause();
	}
}
