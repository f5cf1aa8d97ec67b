/*
 * Foreground Android service that shows notifications for a firmware update on a device. A caller
 * builds the start intent with createUpdateIntent. onStartCommand reads the texts, icon, channel
 * and tap target from it, looks the device up in the discovery registry and registers as listener
 * on the feature behind the Identified capability. Progress callbacks redraw ongoing notification
 * 132 with a 0–100 bar. Finishing callbacks cancel it, post result notification 131, unregister
 * and stop the service. Every callback reads the fields that onStartCommand fills, so the
 * callbacks depend on a start having happened first.
 */
package com.tortenor.devicelibrary.firmware;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.common.core.error.AccountResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.R;

public class GranularFirmwareDriverService extends Service implements ValueFeature.ValueListener{

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Notification settings copied from the start intent. They stay null or 0 until an intent with
     * a title extra arrives.
     */
    private int iconResId;
    private String title;
    private String updatingText;
    private String successText;
    private String failureText;
    private String channelName;
    private String channelId;
    private Class notificationIntentClass;
    /**
     * The feature found through the device's Identified capability. Once it is non-null, later
     * start commands skip the lookup and registration, so the listener is added at most once.
     */
    private ValueFeature firmwareDriver;

    private static Intent createIntent(final Context context) {
        return new Intent(context, GranularFirmwareDriverService.class);
    }

    /**
     * Puts every value onStartCommand reads under fixed extra keys. The icon is always the
     * library's update drawable, not a parameter. The device travels as a DeviceSettingsParcel of
     * its settings so the service can find it again in the registry. The activity class is stored
     * as a Serializable, which Class implements.
     */
    public static Intent createUpdateIntent(final Context context, final Device device, final String title,
                                             final String downloadingText, final String updatingText,
                                             final String successText, final String failureText,
                                             String channelName, String channelId, Class notificationIntentClass) {
        final Intent intent = createIntent(context);
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceSettingsParcel(device.getSettings()));
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_TITLE", title);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_TRANSFERRING_TEXT", downloadingText);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_UPDATING_TEXT", updatingText);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_SUCCESS_TEXT", successText);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_FAILURE_TEXT", failureText);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_ICON", R.drawable.ic_stat_update);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_NAME", channelName);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_ID", channelId);
        intent.putExtra("com.tortenor.devicelibrary.NOTIFICATION_INTENT", notificationIntentClass);
        return intent;
    }

    /**
     * Tapping the notification relaunches the given activity as a launcher MAIN intent. SINGLE_TOP
     * reuses an existing top instance, and auto-cancel removes the notification on tap. Request
     * code 0 with FLAG_UPDATE_CURRENT makes every call update one shared PendingIntent.
     */
    private void setContentIntent(final NotificationCompat.Builder builder, Class notificationIntentClass) {
        if (this.notificationIntentClass != null) {
            final Intent notificationIntent = new Intent(this, notificationIntentClass);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
        }
    }

    /**
     * The result is posted before leaving the foreground. Removing the listener before stopSelf
     * keeps the feature from calling into a stopped service.
     */
    private void finishWithMessage(DeviceFeature deviceFeature, String text) {
        showResultNotification(text);
        deviceFeature.removeListener(this);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Cancels progress notification 132 and posts the result under its own id, 131, so the result
     * stays visible after the ongoing one is gone. The channel id set here overrides the name
     * given to the constructor.
     */
    private void showResultNotification(final String message) {
        notificationManager.cancel(132);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelName).setContentTitle(title).setContentText(message).setSmallIcon(iconResId);
        builder.setChannelId(channelId);
        if (notificationIntentClass != null) setContentIntent(builder, notificationIntentClass);
        notificationManager.notify(131, builder.build());
    }

    /**
     * A determinate bar with maximum 100, so a value of 45 shows it 45% full. Reposting under id
     * 132 updates the existing notification in place.
     */
    private void showProgress(final int progress) {
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(132, notificationBuilder.build());
    }

    @Override
    public final void onReset() {
        // This posts with the old text, so the text change below needs a second notify to appear.
        showProgress(0);
        notificationBuilder.setContentText(updatingText);
        notificationManager.notify(132, notificationBuilder.build());
    }

    @Override
    public final void onValueSet(int value) {
        showProgress(value);
    }

    /**
     * Nothing to release here. The listener stays registered until a finishing callback or
     * onDestroy.
     */
    @Override
    public final void onDetached(DeviceFeature deviceFeature) {

    }

    /*
        Cancellation is reported with the success text.
    */
    @Override
    public final void onCancelled(DeviceFeature deviceFeature) {
        finishWithMessage(deviceFeature, successText);
    }

    /**
     * Moves the service to the foreground with the current builder. On API 26 and later it first
     * starts itself. That intent has no extras, so its onStartCommand returns early and leaves the
     * settings intact.
     */
    @Override
    public final void onChanged() {
        if (notificationBuilder != null) {
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(createIntent(this));
            }
            startForeground(132, notificationBuilder.build());
            notificationManager.notify(132, notificationBuilder.build());
        }
    }

    @Override
    public final void onStateSet(int i) {
        showProgress(i);
    }

    /**
     * Same outcome as onError, but the foreground state ends before the failure notification is
     * posted.
     */
    @Override
    public final void onFailed(DeviceFeature deviceFeature, AccountResponse response) {
        stopForeground(true);
        deviceFeature.removeListener(this);
        showResultNotification(failureText);
        stopSelf();
    }

    @Override
    public final void onError(DeviceFeature deviceFeature, AccountResponse gattError) {
        finishWithMessage(deviceFeature, failureText);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so the builder exists before the first start command fills in its title,
        // text and icon.
        notificationBuilder = new NotificationCompat.Builder(this, channelName);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    @Override
    public void onDestroy() {
        // Guarded because no feature is set when the device lookup or capability lookup failed.
        if (firmwareDriver != null) {
            firmwareDriver.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A self-start from onChanged, or a redelivery without extras, configures nothing.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }
        final Bundle bundle = intent.getExtras();

        // The title extra marks an intent built by createUpdateIntent. Any other intent is
        // ignored.
        if(!bundle.containsKey("com.tortenor.devicelibrary.NOTIFICATION_TITLE")) return START_NOT_STICKY;

        title = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_TITLE");
        updatingText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_UPDATING_TEXT");
        successText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_SUCCESS_TEXT");
        failureText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_FAILURE_TEXT");
        // A missing icon falls back to 0.
        iconResId = intent.getIntExtra("com.tortenor.devicelibrary.NOTIFICATION_ICON", 0);
        channelName = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_NAME");
        channelId = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_ID");
        // The tap target is optional. Without it the notification has no content intent.
        if(intent.getExtras().getSerializable("com.tortenor.devicelibrary.NOTIFICATION_INTENT") != null) {
            notificationIntentClass = (Class) intent.getExtras().getSerializable("com.tortenor.devicelibrary.NOTIFICATION_INTENT");
            setContentIntent(notificationBuilder, notificationIntentClass);
        }
        final String text = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_TRANSFERRING_TEXT");

        // The chained setters return notificationBuilder itself, so builder and
        // notificationBuilder are one object.
        final NotificationCompat.Builder builder = notificationBuilder.setContentTitle(title).setContentText(text).setSmallIcon(iconResId);
        builder.setChannelId(channelId);
        // Priority 1 is PRIORITY_HIGH. Only-alert-once keeps the frequent progress reposts from
        // sounding again.
        builder.setPriority(1);
        builder.setOnlyAlertOnce(true);

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        // Only the first start that finds a device registers. Later starts just refresh the
        // notification texts.
        if (firmwareDriver == null) {
            final DeviceSettingsParcel settingsParcel = bundle.getParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier");

            final Device device;
            if (settingsParcel == null) {
                device = null;
            } else {
                // argument array left without a call; it has no effect
                (new Object[1])[0] = settingsParcel;
                // Only devices already in DiscoveryHelper's shared registry can be found.
                // Otherwise the service keeps no feature.
                device = DiscoveryHelper.getInstance().deviceRegistry.getDevice(settingsParcel.settings);
            }
            if (device == null) {
                return START_NOT_STICKY;
            }

            // Without the Identified capability no listener is added, so no progress or result
            // notifications follow.
            final Identified identified = device.getFeature(Identified.class);
            if (identified != null) {
                this.firmwareDriver = (ValueFeature) identified.getFeature();
                (new Object[1])[0] = this.firmwareDriver;
                this.firmwareDriver.addListener(this);
            } else {
                (new Object[1])[0] = device;
            }
        } else {
            (new Object[1])[0] = firmwareDriver;
        }
        // Not sticky, so a killed service is not recreated and the update notifications stop.
        return START_NOT_STICKY;
    }
}
