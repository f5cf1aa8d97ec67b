/*
 * Drives one Bluetooth LE link. A connect request is posted to the handler, which opens a GATT
 * client, and the request is answered once services are discovered; a disconnect is answered when
 * the disconnection event arrives. Reads, writes and notification changes are looked up by UUID
 * and queued on an OperationQueue, which the characteristic and descriptor callbacks advance with
 * their status. connectionState, the gatt, both characteristic maps and the waiting-callback lists
 * are shared between the request methods and the GATT event methods; those lists are only changed
 * under this object's lock. A disconnection closes the GATT, clears the maps and empties the
 * queue, so each connection starts from scratch.
 */
package com.tortenor.devicelibrary.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tortenor.devicelibrary.discovery.DiscoveredDevice;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicOperationListener;
import com.tortenor.devicelibrary.gatt.callback.ConnectionStateListener;
import com.tortenor.devicelibrary.gatt.operation.IntWriteOperation;
import com.tortenor.devicelibrary.gatt.operation.NotificationOperation;
import com.tortenor.devicelibrary.gatt.operation.OperationQueue;
import com.tortenor.devicelibrary.gatt.operation.ReadOperation;
import com.tortenor.devicelibrary.gatt.operation.TimeoutScheduler;
import com.tortenor.devicelibrary.gatt.operation.WriteOperation;
import com.tortenor.devicelibrary.util.StackTraceLogger;
import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleCommunicator implements CharacteristicOperationListener, ConnectionStateListener {
    /**
     * Handed to connectGatt. The constructor points its device at this communicator and puts this
     * communicator first among its characteristic listeners.
     */
    public final GattEventDispatcher callback;
    /**
     * Characteristics by UUID that reads, writes and notifications can target. The map is cleared
     * on every disconnection, and while it is empty connect treats a connecting or connected link
     * as not ready yet.
     */
    final Map<UUID, BluetoothGattCharacteristic> characteristics;
    public final Context context;
    public final BluetoothDevice device;
    public final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Characteristics that completed at least one successful read, keyed by UUID. The first object
     * stored for a UUID is kept, and the map is cleared on disconnection.
     */
    public final Map<UUID, BluetoothGattCharacteristic> readCharacteristics;
    /**
     * Answer handler for every ReadOperation that readCharacteristic queues.
     */
    private final ResponseHandler<Integer> bondCallback;
    /**
     * Registered for bond-state broadcasts by each connect that starts a new attempt. It reads the
     * device and the new and previous bond states, using -1 when a state extra is absent.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
            int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
            Object[] logArgs = new Object[4];
            logArgs[0] = getClass().getSimpleName();
            logArgs[1] = bluetoothDevice.getAddress();
            logArgs[2] = Integer.valueOf(bondState);
            logArgs[3] = Integer.valueOf(previousBondState);
        }
    };
    /**
     * Waiters for the current connect attempt, each handler held once, answered and removed by
     * flushConnectCallbacks.
     */
    private final List<ResponseHandler<AccountResponse>> connectCallbacks;
    /**
     * Waiters for a disconnect, answered and removed by flushDisconnectCallbacks.
     */
    private final List<ResponseHandler<AccountResponse>> disconnectCallbacks;
    /**
     * Told the bond state when service discovery cannot be started after the link comes up; it may
     * be null.
     */
    public ServicesDiscoveryListener connectionListener;
    /**
     * Holds one of the BluetoothProfile STATE_ values and can run ahead of the stack: connect sets
     * CONNECTING before any GATT exists, and disconnect sets DISCONNECTED before the disconnection
     * event arrives.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private OperationQueue.Lock operationCallback;
    protected final Handler handler;
    /**
     * Null before postConnect opens a client, and null again after a disconnection or a 133 retry
     * closes it.
     */
    public BluetoothGatt gatt;
    /**
     * The discovered device that notifyHost reports back to its discoverer.
     */
    final DiscoveredDevice host;
    /**
     * Set by the first discoverServices() call and never cleared here, so that fallback starts
     * discovery at most once per communicator.
     */
    private boolean discoveryStarted;
    /**
     * Created by postConnect for each newly opened GATT and advanced by the completion callbacks.
     */
    public OperationQueue operationQueue;
    /**
     * Its task, when set, is cancelled by the next connection state event.
     */
    public TimerHolder timeout;
    /**
     * Counts 133 reconnects; only a successful connection sets it back to 0.
     */
    protected int retryCount;

    /**
     * Starts disconnected with empty maps and lists; no GATT or OperationQueue exists until a
     * connect is posted.
     */
    public BleCommunicator(Context context, BluetoothDevice device, GattEventDispatcher callback, DiscoveredDevice host, Handler handler, OperationQueue.Lock operationCallback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.device = device;
        GattEventDispatcher gattEventDispatcher = this.callback;
        gattEventDispatcher.device = this;
        // The contains check avoids a second entry when the same dispatcher is reused, and index 0
        // places this communicator ahead of listeners already registered.
        if (!gattEventDispatcher.characteristicOperationListeners.contains(this)) {
            gattEventDispatcher.characteristicOperationListeners.add(0, this);
        }
        this.characteristics = new HashMap();
        this.readCharacteristics = new HashMap();
        this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        this.retryCount = 0;
        this.discoveryStarted = false;
        this.connectCallbacks = new ArrayList();
        this.disconnectCallbacks = new ArrayList();
        this.host = host;
        this.handler = handler;
        this.operationCallback = operationCallback;
        // A read result of 250 drops the connection and notifies the host
        this.bondCallback = new ResponseHandler<Integer>() {
            @Override
            public final void onResponse(Integer data) {
                if (data.intValue() == 250) {
                    BleCommunicator.this.onBondLost();
                }
            }
        };
    }

    /**
     * Skips null and duplicate handlers, so a handler passed twice is answered only once.
     */
    private void addConnectCallback(ResponseHandler<AccountResponse> callback) {
        if (callback != null) {
            if (!this.connectCallbacks.contains(callback)) {
                this.connectCallbacks.add(callback);
            }
        }
    }

    /**
     * Same rule as addConnectCallback, applied to disconnect waiters.
     */
    private void addDisconnectCallback(ResponseHandler<AccountResponse> callback) {
        if (callback != null) {
            if (!this.disconnectCallbacks.contains(callback)) {
                this.disconnectCallbacks.add(callback);
            }
        }
    }

    // Statuses for which the pending operation is not completed here
    private static boolean isTransientError(int errorCode) {
        // For 137, 5 or 15 the callers leave the queue's current operation pending; any other
        // non-zero status completes it with that status.
        return errorCode == 137 || errorCode == 5 || errorCode == 15;
    }

    /**
     * Each non-null handler is removed, then gets null on success or an AccountResponse error, so
     * it is never answered twice, and its answer may wait on this communicator again.
     */
    private void flushDisconnectCallbacks(boolean success) {
        synchronized (this) {
            AccountResponse errorObj = null;
            if (!success) {
                // A single error object is shared by every handler answered in this flush.
                errorObj = new AccountResponse("BLECommunicator", 0);
            }
            // Iterating over a copy lets a handler call connect or disconnect, which add to these
            // lists, without breaking the loop; handlers added that way are not answered in this
            // flush.
            Iterator these = new ArrayList(this.disconnectCallbacks).iterator();
            while (these.hasNext()) {
                ResponseHandler<AccountResponse> callback = (ResponseHandler) these.next();
                if (callback != null) {
                    this.disconnectCallbacks.remove(callback);
                    callback.onResponse(errorObj);
                }
            }
        }
    }

    protected void postConnect() {
        // The GATT is opened on the handler's thread, not the caller's. This runs on each connect
        // and again 200 ms after each 133 close.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // A disconnect() since the connect was asked for has ended it: nothing is opened.
                if (connectionState != BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                // Only when no GATT is open is a new one created; otherwise the posted run does
                // nothing more.
                if (gatt == null) {
                    Object[] logArgs = new Object[4];
                    logArgs[0] = getClass().getSimpleName();
                    logArgs[1] = device.getName();
                    logArgs[2] = device.getAddress();
                    logArgs[3] = Integer.valueOf(device.getBondState());
                    // autoConnect is false, so this is a direct connection attempt, and its events
                    // go to the dispatcher.
                    gatt = device.connectGatt(context, false, callback);
                    // A fresh queue is bound to each newly opened GATT.
                    operationQueue = new OperationQueue(gatt, BleCommunicator.this, new TimeoutScheduler());
                    return;
                }
                Object[] logArgs = new Object[4];
                logArgs[0] = getClass().getSimpleName();
                logArgs[1] = device.getName();
                logArgs[2] = device.getAddress();
                logArgs[3] = Integer.valueOf(device.getBondState());
            }
        });
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final boolean isConnected() {
        // True as soon as the link comes up, before service discovery, so it can be true while
        // characteristics is still empty.
        return this.connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // On success the characteristic is recorded and the queue's current operation completes
        // with status 0. A transient status leaves that operation pending, and any other status
        // completes it with that status.
        UUID uuid = characteristic.getUuid();
        if (status == 0) {
            byte[] value = characteristic.getValue();
            Object[] logArgs = new Object[3];
            logArgs[0] = uuid;
            logArgs[1] = Arrays.toString(value);
            logArgs[2] = gatt.getDevice().getAddress();
            if (!this.readCharacteristics.containsKey(uuid)) {
                this.readCharacteristics.put(uuid, characteristic);
            }
            this.operationQueue.onOperationComplete(status);
        } else if (!isTransientError(status)) {
            Object[] logArgs = new Object[4];
            logArgs[0] = uuid;
            logArgs[1] = Integer.valueOf(status);
            logArgs[2] = Integer.valueOf(characteristic.getProperties());
            logArgs[3] = Integer.valueOf(characteristic.getPermissions());
            this.operationQueue.onOperationComplete(status);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        if (status == 0) {
            byte[] value = characteristic.getValue();
            Object[] logArgs = new Object[3];
            logArgs[0] = uuid;
            logArgs[1] = Arrays.toString(value);
            logArgs[2] = gatt.getDevice().getAddress();
            this.operationQueue.onOperationComplete(status);
        } else if (!isTransientError(status)) {
            Object[] logArgs = new Object[4];
            logArgs[0] = uuid;
            logArgs[1] = Integer.valueOf(status);
            logArgs[2] = Integer.valueOf(characteristic.getProperties());
            logArgs[3] = Integer.valueOf(characteristic.getPermissions());
            this.operationQueue.onOperationComplete(status);
        }
    }

    public final void connect(ResponseHandler<AccountResponse> callback) {
        // Connecting or connected with no characteristics only adds the waiter. Connected with
        // characteristics answers null at once. Any other case starts a new attempt. Example: two
        // connect calls made from disconnected: the first posts the GATT open and the second only
        // waits, and both get null when discovery succeeds.
        synchronized (this) {
            if (this.characteristics.isEmpty() && (this.connectionState == BluetoothProfile.STATE_CONNECTING || this.connectionState == BluetoothProfile.STATE_CONNECTED)) {
                addConnectCallback(callback);
                Object[] logArgs = new Object[2];
                logArgs[0] = getClass().getSimpleName();
                logArgs[1] = Integer.valueOf(this.connectionState);
            } else if (this.connectionState == BluetoothProfile.STATE_CONNECTED) {
                Object[] logArgs = new Object[4];
                logArgs[0] = getClass().getSimpleName();
                logArgs[1] = this.device.getName();
                logArgs[2] = this.device.getAddress();
                logArgs[3] = Integer.valueOf(this.device.getBondState());
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else {
                Object[] logArgs = new Object[4];
                logArgs[0] = getClass().getSimpleName();
                logArgs[1] = this.device.getName();
                logArgs[2] = this.device.getAddress();
                logArgs[3] = Integer.valueOf(this.device.getBondState());
                IntentFilter filter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
                // Each new attempt registers the bond receiver on the application context.
                this.context.registerReceiver(this.bondReceiver, filter);
                // CONNECTING is set before posting, so later connect calls only wait and the check
                // in postConnect lets the open go ahead.
                this.connectionState = BluetoothProfile.STATE_CONNECTING;
                addConnectCallback(callback);
                // A pending disconnect is superseded, so its waiters get an error now.
                flushDisconnectCallbacks(false);
                StackTraceLogger.logStackTrace("BleCommunicator");
                postConnect();
            }
        }
    }

    public final BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        // Returns null for an unknown UUID, and each caller decides how to report that.
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.characteristics.get(uuid);
        if (bluetoothGattCharacteristic == null) {
            Object[] logArgs = new Object[1];
            logArgs[0] = uuid.toString();
        }
        return bluetoothGattCharacteristic;
    }

    public final void readCharacteristic(UUID uuid) {
        // An unknown UUID returns without queuing or answering anyone. Every read answers
        // bondCallback, so a read that yields 250 to it drops the link.
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            Object[] logArgs = new Object[3];
            logArgs[0] = getClass().getSimpleName();
            logArgs[1] = uuid;
            logArgs[2] = Integer.valueOf(this.characteristics.size());
            return;
        }
        this.operationQueue.enqueue(new ReadOperation(characteristic, this.bondCallback));
    }

    public final void writeInt(UUID uuid, int value, ResponseHandler<Integer> callback) {
        // An unknown UUID answers the callback at once with 135 and queues nothing; otherwise the
        // int write is queued together with the callback.
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            Object[] logArgs = new Object[1];
            logArgs[0] = uuid.toString();
            if (callback != null) {
                callback.onResponse(Integer.valueOf(135));
                return;
            }
            return;
        }
        this.operationQueue.enqueue(new IntWriteOperation(characteristic, value, callback));
    }

    public final void writeBytes(UUID uuid, byte[] value, ResponseHandler<Integer> callback) {
        writeBytesWithDelay(uuid, value, callback, 0);
    }

    public final void writeBytesWithDelay(UUID uuid, byte[] value, ResponseHandler<Integer> callback, int delayInMs) {
        // delayInMs above 0 selects the delayed WriteOperation, while 0 or a negative value
        // selects the overload taking a byte 0. Example: a delayInMs of -5 queues the same way
        // writeBytes does. An unknown UUID answers 135 at once.
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            Object[] logArgs = new Object[3];
            logArgs[0] = getClass().getSimpleName();
            logArgs[1] = uuid;
            logArgs[2] = Integer.valueOf(this.characteristics.size());
            if (callback != null) {
                callback.onResponse(Integer.valueOf(135));
            }
        } else if (delayInMs > 0) {
            this.operationQueue.enqueue(new WriteOperation(characteristic, value, callback, delayInMs));
        } else {
            this.operationQueue.enqueue(new WriteOperation(characteristic, value, callback, (byte) 0));
        }
    }

    public final void setNotification(UUID uuid, boolean enable, ResponseHandler<Integer> callback) {
        // Looks the UUID up directly in characteristics. An unknown UUID answers 135. A
        // characteristic without the client configuration descriptor queues nothing, and this
        // method does not answer the callback. Otherwise a NotificationOperation for enable is
        // queued.
        BluetoothGattCharacteristic characteristic = this.characteristics.get(uuid);
        if (characteristic == null) {
            Object[] logArgs = new Object[3];
            logArgs[0] = getClass().getSimpleName();
            logArgs[1] = uuid;
            logArgs[2] = Integer.valueOf(this.characteristics.size());
            if (callback != null) {
                callback.onResponse(Integer.valueOf(135));
            }
        } else if (characteristic.getDescriptor(NotificationOperation.CLIENT_CONFIG_DESCRIPTOR_UUID) == null) {
            Object[] logArgs = new Object[3];
            logArgs[0] = getClass().getSimpleName();
            logArgs[1] = uuid;
            logArgs[2] = this.gatt;
        } else {
            this.operationQueue.enqueue(new NotificationOperation(characteristic, enable, callback));
        }
    }

    /**
     * State 0 answers at once with null. State 3 only queues the callback. Otherwise the state
     * drops to 0 before the GATT disconnect, and the callback is answered when the disconnection
     * event arrives, or at once when no GATT was opened yet.
     */
    public final void disconnect(ResponseHandler<AccountResponse> callback) {
        synchronized (this) {
            Object[] stateArgs = new Object[1];
            stateArgs[0] = this.connectionState;
            int state = this.connectionState;
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if (state != BluetoothProfile.STATE_DISCONNECTING) {
                // Setting the state first makes a connect run still waiting in postConnect return
                // without opening, and makes a later connect start a new attempt.
                this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Object[] logArgs = new Object[1];
                logArgs[0] = getClass().getSimpleName();
                addDisconnectCallback(callback);
                // Waiters of the abandoned connect get an error.
                flushConnectCallbacks(false);
                if (this.gatt == null) {
                    Object[] missingGattArgs = new Object[1];
                    missingGattArgs[0] = getClass().getSimpleName();
                    // Without a GATT no disconnection event can arrive.
                    flushDisconnectCallbacks(true);
                } else {
                    this.gatt.disconnect();
                }
            } else {
                Object[] logArgs = new Object[1];
                logArgs[0] = getClass().getSimpleName();
                addDisconnectCallback(callback);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String name = this.device.getName();
        String address = this.device.getAddress();
        int bondState = this.device.getBondState();
        Object[] logArgs = new Object[6];
        logArgs[0] = getClass().getSimpleName();
        logArgs[1] = name;
        logArgs[2] = address;
        logArgs[3] = Integer.valueOf(status);
        logArgs[4] = Integer.valueOf(newState);
        logArgs[5] = Integer.valueOf(bondState);
        // Every connection event ends the pending timeout; a holder without a task is left alone.
        if (this.timeout != null) {
            if (this.timeout.task == null) {
                Object[] timerArgs = new Object[1];
                timerArgs[0] = this.timeout.name;
            } else {
                this.timeout.task.cancel();
            }
        }
        // Status 133 while connecting: close and retry the connection, up to 5 times
        if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED && this.connectionState == BluetoothProfile.STATE_CONNECTING && this.retryCount < 5) {
            // Example: five 133 failures raise retryCount to 5. The sixth fails this test and is
            // handled as a disconnection below, which answers connect waiters with an error.
            this.retryCount++;
            Object[] retryArgs = new Object[5];
            retryArgs[0] = Integer.valueOf(status);
            retryArgs[1] = Integer.valueOf(this.retryCount);
            retryArgs[2] = Integer.valueOf(5);
            retryArgs[3] = name;
            retryArgs[4] = address;
            gatt.close();
            // The failed GATT is closed and dropped because postConnect only opens a client when
            // gatt is null.
            this.gatt = null;
            // The retry opens only if the state is still CONNECTING when postConnect's run
            // executes, so a disconnect in between stops it.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    postConnect();
                }
            }, 200);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.retryCount = 0;
            this.connectionState = BluetoothProfile.STATE_CONNECTED;
            // The event's GATT is asked first. Only if it refuses is discoverServices() tried on
            // this.gatt, and that fallback runs at most once. When both fail, connectionListener
            // gets the bond state and the link is torn down.
            if (!gatt.discoverServices() && !discoverServices()) {
                if (this.connectionListener != null) {
                    this.connectionListener.onServiceDiscoveryStartFailed(this.device.getBondState());
                }
                Object[] failureArgs = new Object[3];
                failureArgs[0] = name;
                failureArgs[1] = address;
                failureArgs[2] = bondState;
                gatt.disconnect();
                gatt.close();
                // A closed GATT reports no disconnection. Unless the disconnect above reported one,
                // it is dispatched here, so the link ends for this communicator and its listeners.
                if (this.gatt == gatt) {
                    this.callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, 0);
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A non-zero status reports the host to its discoverer again; status 8 and other
            // values take the same path.
            if (status != 0) {
                if (status == 8) {
                    Object[] statusArgs = new Object[2];
                    statusArgs[0] = getClass().getSimpleName();
                    statusArgs[1] = address;
                    notifyHost();
                } else {
                    notifyHost();
                }
            }
            // The state is set before the flushes, so a waiter that calls connect from its
            // callback starts a new attempt instead of joining this one.
            this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            // Connect waiters get an error and disconnect waiters get null.
            flushConnectCallbacks(false);
            flushDisconnectCallbacks(true);
            // Closing and nulling gatt makes isClosed() true and lets the next postConnect open a
            // new client. The cleared maps make a later connect wait for discovery again.
            gatt.close();
            this.gatt = null;
            this.readCharacteristics.clear();
            this.characteristics.clear();
            OperationQueue operationQueue = this.operationQueue;
            // Under the queue's lock, a running operation has its timeout cancelled and every
            // queued operation is dropped without being answered here.
            synchronized (operationQueue) {
                if (operationQueue.currentOperation != null) {
                    Object[] queueArgs = new Object[2];
                    queueArgs[0] = operationQueue.getClass().getSimpleName();
                    queueArgs[1] = operationQueue.currentOperation.toString();
                    operationQueue.cancelTimeout();
                }
                operationQueue.queue.clear();
            }
        }
    }

    /**
     * Same contract as flushDisconnectCallbacks, applied to connect waiters.
     */
    final void flushConnectCallbacks(boolean success) {
        synchronized (this) {
            AccountResponse errorObj = null;
            if (!success) {
                errorObj = new AccountResponse("BLECommunicator", 0);
            }
            Iterator these = new ArrayList(this.connectCallbacks).iterator();
            while (these.hasNext()) {
                ResponseHandler<AccountResponse> callback = (ResponseHandler) these.next();
                if (callback != null) {
                    this.connectCallbacks.remove(callback);
                    callback.onResponse(errorObj);
                }
            }
        }
    }

    /**
     * Same completion rule as the characteristic callbacks, applied to descriptor writes.
     */
    public final void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        Object[] logArgs = new Object[3];
        logArgs[0] = getClass().getSimpleName();
        logArgs[1] = descriptor.getUuid();
        logArgs[2] = Integer.valueOf(status);
        if (!isTransientError(status)) {
            this.operationQueue.onOperationComplete(status);
        }
    }

    /**
     * Called from bondCallback on a 250 read. disconnect(null) drops the link without a waiter of
     * its own, and then the host is reported to its discoverer again.
     */
    public final void onBondLost() {
        Object[] logArgs = new Object[3];
        logArgs[0] = getClass().getSimpleName();
        logArgs[1] = this.device.getName();
        logArgs[2] = this.device.getAddress();
        disconnect(null);
        notifyHost();
    }

    public final void notifyHost() {
        // Posted to the handler, so the discoverer hears about the host from the handler's thread
        // and not from inside the caller.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                host.discoverer.notifyDeviceFound(host);
            }
        });
    }

    /**
     * Called by the dispatcher once service discovery has ended. Success answers the connect
     * waiters with null, so the link is only reported up once its characteristics are known.
     * Failure needs nothing here: the dispatcher disconnects, and the disconnection answers them
     * with an error.
     */
    public final void setServicesDiscovered(boolean discovered) {
        if (discovered) {
            flushConnectCallbacks(true);
        }
    }

    /**
     * A service without characteristics means discovery ended early. The link is dropped, so a
     * later connect starts over.
     */
    public final void onIncompleteDiscovery() {
        this.gatt.disconnect();
    }

    /**
     * True once the GATT has been closed after a disconnection, or before it was opened.
     */
    public final boolean isClosed() {
        return this.gatt == null;
    }

    final boolean discoverServices() {
        // Fallback for when the event's GATT refused to start discovery. It returns false once it
        // has already run or when no GATT is open; otherwise it marks itself started and returns
        // what this.gatt reports.
        if (this.discoveryStarted || this.gatt == null) {
            return false;
        }
        this.discoveryStarted = true;
        return this.gatt.discoverServices();
    }

}
