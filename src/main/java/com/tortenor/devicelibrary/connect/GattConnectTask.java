/*
 * Opens a BleCommunicator's GATT link over the LE transport and guards it with a 35-second
 * watchdog. The constructor gives each task its own Timer through TimerHolder. postConnect runs on
 * the handler and returns unless the state is still CONNECTING. On the first attempt it creates
 * the BluetoothGatt and its OperationQueue; on later attempts it reconnects the existing handle.
 * It then arms a timer task that calls onBondLost.
 */
package com.tortenor.devicelibrary.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.gatt.BleCommunicator;
import com.tortenor.devicelibrary.gatt.GattEventDispatcher;
import com.tortenor.devicelibrary.gatt.TimerHolder;
import com.tortenor.devicelibrary.gatt.operation.OperationQueue;
import com.tortenor.devicelibrary.gatt.operation.TimeoutScheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public final class GattConnectTask extends BleCommunicator {

    /**
     * Each task creates its own java.util.Timer, which runs its own background thread, and gets a
     * new OperationQueue.Lock.
     */
    public GattConnectTask(Context context, BluetoothDevice device,
            GattEventDispatcher connection, DiscoveredDevice scanResult, Handler handler) {
        super(context, device, connection, scanResult, handler, new OperationQueue.Lock());
        timeout = new TimerHolder(new Timer(), this.device.getAddress());
    }

    @Override
    public final void postConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() since the connect was asked for has ended it: nothing is opened.
                if (connectionState != BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                // The first attempt creates both the gatt handle and its queue; later attempts
                // reuse them and call connect() on the existing handle.
                if (gatt == null) {
                    Object[] logParams = {getClass().getSimpleName(), device.getName(),
                            device.getAddress(), device.getBondState()};
                    // From API 23 the transport overload is public; autoConnect false asks for a
                    // direct connection attempt instead of waiting in the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gatt = device.connectGatt(context, false, callback,
                                BluetoothDevice.TRANSPORT_LE);
                    } else {
                        // Before API 23 the four-argument overload is not public, so it is looked
                        // up by reflection. If it is missing or throws, the three-argument call
                        // lets the system choose the transport.
                        try {
                            Method connectMethod = device.getClass().getMethod("connectGatt",
                                    Context.class, boolean.class, BluetoothGattCallback.class,
                                    int.class);
                            gatt = (BluetoothGatt) connectMethod.invoke(device, context, false,
                                    callback, BluetoothDevice.TRANSPORT_LE);
                        } catch (NoSuchMethodException e) {
                            gatt = device.connectGatt(context, false, callback);
                        } catch (InvocationTargetException e2) {
                            gatt = device.connectGatt(context, false, callback);
                        } catch (IllegalAccessException e3) {
                            gatt = device.connectGatt(context, false, callback);
                        }
                    }
                    // The queue is bound to this gatt handle, so it is only ever recreated
                    // together with it.
                    operationQueue = new OperationQueue(gatt, GattConnectTask.this,
                            new TimeoutScheduler());
                } else {
                    Object[] logParams1 = {getClass().getSimpleName()};
                    gatt.connect();
                }
                // The connection attempt times out after 35 seconds
                TimerHolder holder = timeout;
                // Each attempt replaces holder.task. On expiry, onBondLost runs on the Timer's
                // thread, not on the handler.
                holder.task = new TimerTask() {
                    @Override
                    public void run() {
                        Object[] logParams = {device.getAddress()};
                        onBondLost();
                    }
                };
                try {
                    holder.timer.schedule(holder.task, 35000L);
                } catch (IllegalStateException e) {
                    holder.timer.purge();
                    Object[] logParams2 = {e};
                }
            }
        });
    }
}
