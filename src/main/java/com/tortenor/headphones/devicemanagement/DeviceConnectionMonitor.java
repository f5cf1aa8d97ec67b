/*
 * Tracks the connection state of one device and passes changes to registered ConnectionListeners.
 * The constructor takes the initial state from the device's Connectable feature and observes the
 * owner's lifecycle. ON_START subscribes this monitor to the "isConnected" property, and
 * ON_DESTROY unsubscribes it. Listeners are added and removed on their own, and duplicates are
 * skipped.
 */
package com.tortenor.headphones.devicemanagement;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Connectable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class DeviceConnectionMonitor implements LifecycleObserver, PropertyChangeListener
{
	public interface ConnectionListener
	{
		void onConnectionChanged(boolean isConnected);
	}

	/**
	 * Null when the device has no Connectable feature; start and stop then do nothing, and
	 * connected starts false.
	 */
	private final Connectable connectionComponent;
	private boolean connected;
	private final List<ConnectionListener> listeners;

	DeviceConnectionMonitor(Device device, LifecycleOwner owner)
	{
		connectionComponent = device.getFeature(Connectable.class);
		connected = connectionComponent != null && connectionComponent.isConnected();
		listeners = new ArrayList<>();
		owner.getLifecycle().addObserver(this);
	}

	public final void addListener(ConnectionListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public final void removeListener(ConnectionListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Events with other property names are ignored. When no listener is registered, the event
		// is dropped and connected keeps its old value.
		if (evt.getPropertyName().equals("isConnected")
				&& listeners != null
				&& !listeners.isEmpty())
		{
			// The new value is cast to boolean, so a null or non-Boolean value throws here.
			connected = (boolean) evt.getNewValue();

			for (ConnectionListener listener : listeners)
			{
				listener.onConnectionChanged(connected);
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	void startListener()
	{
		if (connectionComponent == null)
		{
			return;
		}
		// Removed first, so a start after a stop does not register this monitor twice.
		connectionComponent.removePropertyListener(this);
		connectionComponent.addPropertyListener(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	void stopListener()
	{
		if (connectionComponent == null)
		{
			return;
		}
		connectionComponent.removePropertyListener(this);
	}
}
