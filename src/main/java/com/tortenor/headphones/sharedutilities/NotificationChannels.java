/*
 * Static helpers for Android notification channels. One deletes existing channels whose ids appear
 * in the old_notification_channels_ids string array; the others create a channel with a name, a
 * description and an importance. Each returns silently when the NotificationManager service is
 * unavailable. NotificationChannel needs API level 26, so callers must run on 26 or later.
 */
package com.tortenor.headphones.sharedutilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import com.tortenor.headphones.R;

import java.util.List;

public final class NotificationChannels {

    public static void deleteOldChannels(final Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Resources res = context.getResources();
        String[] oldNotificationChannelsIds = res.getStringArray(R.array.old_notification_channels_ids);
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        // Only ids that currently exist are deleted. The break ends the inner scan at the first
        // match, since an app's channel ids are unique.
        for (String oldId : oldNotificationChannelsIds) {
            for (NotificationChannel channel : channels) {
                if (channel.getId().equals(oldId)) {
                    notificationManager.deleteNotificationChannel(oldId);
                    break;
                }
            }
        }
    }


    public static void createChannel(final Context context, final String name,
                                     final String description, final String notificationChannelId) {
        createChannelWithImportance(context, name, description, notificationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void createChannelWithImportance(final Context context, final String name,
                                                   final String description,
                                                   final String notificationChannelId, final int importance) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);
        channel.setDescription(description);
        // If a channel with this id already exists, the system updates its name and description
        // but keeps its current importance.
        notificationManager.createNotificationChannel(channel);
    }
}
