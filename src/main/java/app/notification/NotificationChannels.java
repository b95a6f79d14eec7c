/*
 * Reads the notification channel id that the application declares in its manifest meta-data and
 * checks that the system NotificationManager already holds a channel registered under that id.
 * Each missing piece yields false or null rather than an exception, so the sender can refuse to
 * post without any error handling of its own.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.util.StringUtils;

public abstract class NotificationChannels {

    /**
     * Returns true only when the notification service is available, the meta-data id passes
     * StringUtils.isNotBlank, and a channel with that id already exists; it never creates the
     * channel itself.
     */
    public static boolean hasNotificationChannel(final Context context) {
        final NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        final String notificationChannelId = getChannelId(context);
        if (!StringUtils.isNotBlank(notificationChannelId)) {
            return false;
        }
        final NotificationChannel channel = manager
                .getNotificationChannel(notificationChannelId);
        if (channel == null) {
            return false;
        }
        channel.toString();
        return true;
    }

    /**
     * A missing package entry, an absent meta-data bundle, or a value that StringUtils.isNotBlank
     * rejects all collapse into the same null result, which callers treat as "no channel
     * configured".
     */
    public static String getChannelId(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            return null;
        }
        final Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
            return null;
        }
        final String id = metaData.getString("com.norrilor.serendipity.notification_channel_id");
        if (!StringUtils.isNotBlank(id)) {
            return null;
        }
        return id;
    }

}
