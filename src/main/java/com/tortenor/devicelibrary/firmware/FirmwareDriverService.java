/*
 * Android service that listens to a DeviceFeature and keeps a foreground notification while that
 * feature resets. On reset it starts itself and posts notification 133 from the stored builder,
 * but only when a builder is present. Cancel or error both remove this listener, clear the feature
 * reference and leave the foreground state. Clients bind through a local binder, and start
 * commands do no work.
 */
package com.tortenor.devicelibrary.firmware;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.common.core.error.AccountResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tortenor.devicelibrary.feature.DeviceFeature;

@TargetApi(26)
public class FirmwareDriverService extends Service implements DeviceFeature.Listener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final IBinder mBinder = new LocalBinder();

    private DeviceFeature mFeature;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private static Intent createIntent(final Context context) {
        return new Intent(context, FirmwareDriverService.class);
    }

    /**
     * The listener is removed before the reference is cleared because that call goes through
     * mFeature. stopForeground(true) also removes the ongoing notification.
     */
    private void detachDevice() {
        mFeature.removeListener(this);
        mFeature = null;
        stopForeground(true);
    }

    @Override
    public final void onReset() {
        if (mBuilder != null) {
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(createIntent(this));
            } else {
                startService(createIntent(this));
            }
            // startForeground and notify use the same id, 133, so the second call updates that one
            // notification instead of adding another.
            startForeground(133, mBuilder.build());
            mNotificationManager.notify(133, mBuilder.build());
        }
    }

    @Override
    public final void onCancelled(DeviceFeature deviceFeature) {
        detachDevice();
    }

    @Override
    public final void onError(DeviceFeature deviceFeature, AccountResponse gattError) {
        detachDevice();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it, since
        // a start command carries nothing for it to act on.
        return START_NOT_STICKY;
    }

    /**
     * Returned from onBind. It declares no methods, so bound clients get no API through it.
     */
    public final class LocalBinder extends Binder {

    }
}
