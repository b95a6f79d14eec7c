/*
 * Builds and posts Android notifications for ContainerAction objects, or defers them with an alarm
 * until they are due. prepareNotification is the entry point: image types without a bitmap go
 * through downloadImage, which fetches the picture with Picasso and persists it in ActionDatabase,
 * while all other actions go to dispatch. Both paths post immediately through show when the
 * action's timestamp falls within two minutes of now, and otherwise scheduleAlarm registers a
 * broadcast to SerendipityAlarmReceiver for that time. Missing channel or icon configuration
 * records the action id under index 422, and image failures on due actions record it under 499.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.session.ActivityTracker;

import app.store.FrameworkStore;

import app.util.StringUtils;

import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.receiver.SerendipityAlarmReceiver;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import storage.ActionDatabase;
import storage.StorageCleaner;

public final class NotificationSender {

    /**
     * Used for every system service lookup, manifest meta-data read, database open and
     * PendingIntent built below.
     */
    public final Context context;
    public final FrameworkStore reporter;

    public NotificationSender(final Context context,
                              final FrameworkStore reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    /**
     * Repeats the channel and icon checks that dispatch also makes, because downloadImage calls
     * this method directly without going through dispatch. Each failed check records the action id
     * under index 422 and returns without posting anything.
     */
    public void show(final ContainerAction action) {
        // Check if channel exists and bomb out if it does NOT
        if (!NotificationChannels
                .hasNotificationChannel(context)) {
            FrameworkStore.storeStringByIndex(422,
                    context, action.getActionId());
            return;
        }
        final String channelId = NotificationChannels.getChannelId(context);
        if (!StringUtils.isNotBlank(channelId)) {
            FrameworkStore.storeStringByIndex(422,
                    context, action.getActionId());
            return;
        }
        // Check if default icon is set
        final int icon = getDefaultIcon(context);
        if (icon == -1) {
            FrameworkStore.storeStringByIndex(422,
                    context, action.getActionId());
            return;
        }
        final int color = getDefaultColor(context);
        final String actionId = action.getActionId();
        final String uri = action.getUri();
        try {
            // A fresh random id for each post serves as the notify id and also keys the request
            // codes of every intent built below, so posting the same action twice produces two
            // separate notifications.
            final int notificationId = UUID.randomUUID().hashCode();
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, channelId);
            // Applies to the whole notification
            builder.setContentIntent(createContentIntent(uri,
                            234, actionId,
                            notificationId))
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(action.getTitle())
                    .setContentText(action.getText())
                    .setAutoCancel(true);
            // -1 is the sentinel that getMetaDataInt returns when no color is declared, and in
            // that case the system default accent is left in place.
            if (color != -1) {
                builder.setColorized(false);
                builder.setColor(color);
            }
            // Only the two button types read this list.
            final List<SerendipityNotificationButton> buttons = action.getButtons();
            switch (action.getNotificationType()) {
                case TEXT:
                    final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle()
                            .bigText(action.getText());
                    builder.setStyle(textStyle.setBigContentTitle(action.getTitle()));
                    break;
                // The bitmap shows as the large icon while the notification is collapsed;
                // bigLargeIcon(null) hides it in the expanded view so that only the big picture
                // appears there.
                case IMAGE:
                    builder.setLargeIcon(action.getBitmap())
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(action.getBitmap())
                                    .bigLargeIcon((Bitmap) null));
                    break;
                case TEXT_BUTTON:
                    // Only the first two buttons become actions: index 0 gets click id 235, index
                    // 1 gets 236, and any later index hits continue and is dropped. An empty list
                    // adds no actions but still sets the big-text style.
                    for (int i = 0, size = buttons.size(); i < size; i++) {
                        final SerendipityNotificationButton button = buttons.get(i);
                        final String buttonUri = action.getButtons().get(i).getUri();
                        final String buttonText;
                        final PendingIntent pendingIntent;
                        switch (i) {
                            case 0:
                                buttonText = button.getButtonText();
                                pendingIntent = createContentIntent(buttonUri, 235, actionId, notificationId);
                                break;
                            case 1:
                                buttonText = button.getButtonText();
                                pendingIntent = createContentIntent(buttonUri, 236, actionId, notificationId);
                                break;
                            default:
                                continue;
                        }
                        // Icon 0 means the action button carries text only.
                        builder.addAction(0, buttonText, pendingIntent);
                    }
                    final NotificationCompat.BigTextStyle textStyleWithButton = new NotificationCompat.BigTextStyle()
                            .bigText(action.getText());
                    builder.setStyle(textStyleWithButton.setBigContentTitle(action.getTitle()));
                    break;
                case IMAGE_BUTTON:
                    // Builds buttons exactly as the TEXT_BUTTON case does, then applies the
                    // big-picture style instead of big text.
                    for (int i = 0, size = buttons.size(); i < size; i++) {
                        final SerendipityNotificationButton button = buttons.get(i);
                        final String buttonUri = action.getButtons().get(i).getUri();
                        final String buttonText;
                        final PendingIntent pendingIntent;
                        switch (i) {
                            case 0:
                                buttonText = button.getButtonText();
                                pendingIntent = createContentIntent(buttonUri, 235, actionId, notificationId);
                                break;
                            case 1:
                                buttonText = button.getButtonText();
                                pendingIntent = createContentIntent(buttonUri, 236, actionId, notificationId);
                                break;
                            default:
                                continue;
                        }
                        builder.addAction(0, buttonText, pendingIntent);
                    }
                    builder.setLargeIcon(action.getBitmap())
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(action.getBitmap())
                                    .bigLargeIcon((Bitmap) null));
                // The IMAGE_BUTTON case falls into this branch, which only breaks. Any other type
                // keeps just the title, text and intents, with no expanded style.
                default:
                    break;
            }
            // Every notification gets a delete intent carrying click id 237, so swiping it away is
            // reported with the same notification id and action id as a tap.
            builder.setDeleteIntent(createActionIntent(actionId, notificationId));
            final Notification notification = builder.build();
            final NotificationManager managerCompat = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            managerCompat
                    .notify(notificationId, notification);
            final String displayedActionId = action.getActionId();
            // Passes whether any activity is currently started, taken from ActivityTracker's
            // counter, so the database can distinguish a display made while the app is in the
            // foreground.
            final boolean activityStarted = ActivityTracker.startedActivityCount > 0;
            // Holds the same lock as the bitmap update in downloadImage, so database writes for an
            // action are serialized with other users of StorageCleaner.lock.
            synchronized (StorageCleaner.lock) {
                final ActionDatabase db = new ActionDatabase(context);
                db.markActionDisplayed(displayedActionId, activityStarted);
            }
        } catch (Exception exception) {
            // Catches any failure from building, posting or the database write and records it
            // under 422. If the failure happens in the database step, the notification may already
            // be on screen.
            FrameworkStore.storeStringByIndex(422, context, action.getActionId());
        }
    }

    /**
     * Picasso's synchronous get() blocks the calling thread and raises IllegalStateException on
     * the main thread; that exception and IOException propagate to prepareNotification, which
     * handles them.
     */
    public void downloadImage(final ContainerAction action) throws IOException {
        final Bitmap bitmap = Picasso
                .get()
                .load(action.getImageUri())
                .get();
        if (bitmap == null) {
            // When no bitmap comes back, a due action is recorded under 499, while a future action
            // gets an alarm so the attempt can happen later.
            if (isWithinWindow(action.getAbsoluteTimestamp())) {
                FrameworkStore.storeStringByIndex(499, context, action.getActionId());
            } else {
                scheduleAlarm(action);
            }
        } else {
            // The bitmap is set on the action and also persisted under its id before showing, so a
            // deferred action does not need to download it again.
            action.setBitmap(bitmap);
            synchronized (StorageCleaner.lock) {
                final ActionDatabase db = new ActionDatabase(context);
                db.updateBitmap(action.getActionId(), bitmap);
            }
            if (isWithinWindow(action.getAbsoluteTimestamp())) {
                show(action);
            } else {
                scheduleAlarm(action);
            }
        }
    }

    /**
     * Image types whose bitmap is already present fall through the case labels into default and go
     * through dispatch like any other type. Every download failure is handled the same way: a due
     * action is recorded under 499, and a future action is rescheduled.
     */
    public void prepareNotification(final ContainerAction action) {
        final long absoluteTimestamp = action.getAbsoluteTimestamp();
        final long currentTime = System.currentTimeMillis();
        final long bufferTimespan = TimeUnit.MINUTES.toMillis(2L);
        switch (action.getNotificationType()) {
            case IMAGE_BUTTON:
            case IMAGE:
                if (action.getBitmap() == null) {
                    try {
                        downloadImage(action);
                    } catch (IOException exception) {
                        // Download errors record 499 when the action is due; a future action is
                        // retried by alarm.
                        if (isWithinWindow(action.getAbsoluteTimestamp())) {
                            FrameworkStore.storeStringByIndex(499, context, action.getActionId());
                        } else {
                            scheduleAlarm(action);
                        }
                    } catch (IllegalStateException exception) {
                        if (isWithinWindow(action.getAbsoluteTimestamp())) {
                            FrameworkStore.storeStringByIndex(499, context, action.getActionId());
                        } else {
                            scheduleAlarm(action);
                        }
                    } catch (Exception exception) {
                        if (isWithinWindow(action.getAbsoluteTimestamp())) {
                            FrameworkStore.storeStringByIndex(499, context, action.getActionId());
                        } else {
                            scheduleAlarm(action);
                        }
                    }
                    // Returns here because downloadImage already showed or scheduled the action on
                    // success, and the catch blocks covered every failure.
                    return;
                }
            default:
                dispatch(action);
        }
    }

    /**
     * A random request code for each call gives every alarm its own PendingIntent, so
     * FLAG_UPDATE_CURRENT never overwrites an alarm set for another action. The broadcast is
     * restricted to this package and carries only the action id.
     */
    public void scheduleAlarm(final ContainerAction action) {
        final Intent intent = new Intent(context, SerendipityAlarmReceiver.class);
        intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID", action.getActionId());
        intent.setAction("com.norrilor.serendipity.internal.NOTIFICATION");
        intent.setPackage(context.getPackageName());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The one-minute window lets the
        // alarm fire anywhere from the timestamp to one minute after it.
        alarmManager
                .setWindow(AlarmManager.RTC_WAKEUP, action.getAbsoluteTimestamp(),
                        TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES),
                        pendingIntent);
    }

    /**
     * Checks channel and icon before choosing between show and scheduleAlarm, so no alarm is set
     * for an app that could never post. Example: a timestamp 90 s ahead is within the two-minute
     * window and shows now, while one 5 minutes ahead is scheduled.
     */
    public void dispatch(final ContainerAction action) {
        // Check if channel exists and bomb out if it does NOT
        if (!NotificationChannels.hasNotificationChannel(context)) {
            FrameworkStore.storeStringByIndex(422, context,
                    action.getActionId());
            return;
        }
        final String channelId = NotificationChannels.getChannelId(context);
        if (!StringUtils.isNotBlank(channelId)) {
            FrameworkStore.storeStringByIndex(422, context,
                    action.getActionId());
            return;
        }
        // Check if default icon is set
        final int icon = getDefaultIcon(context);
        if (icon == -1) {
            FrameworkStore.storeStringByIndex(422, context,
                    action.getActionId());
            return;
        }
        if (isWithinWindow(action.getAbsoluteTimestamp())) {
            show(action);
        } else {
            scheduleAlarm(action);
        }
    }

    public PendingIntent createContentIntent(String uri,
                                             final int clickId,
                                             final String actionId,
                                             final int notificationId) {
        final Intent intent;
        // A non-blank uri opens a VIEW intent limited to this app's own package; otherwise the
        // app's launcher intent is used. When the app has no launcher activity, null is returned
        // and no click extras are attached.
        if (StringUtils.isNotBlank(uri)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_URI", uri);
        } else {
            intent = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return null;
            intent.toString();
        }
        // Start your app as the root
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Records which part of the notification was used
        intent.putExtra("click_action", clickId);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID", actionId);
        // The request code is derived from the notification id and click id, so each notification
        // slot gets its own PendingIntent and keeps its own extras.
        return PendingIntent.getActivity(context, Objects.hash(notificationId, clickId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds a PendingIntent for a service, addressed by action string within this package, that
     * carries click id 237 and is used as every notification's delete intent.
     */
    public PendingIntent createActionIntent(final String actionId,
                                            final int notificationId) {
        final Intent intent = new Intent("com.norrilor.serendipity.INTENT_CLICK_NOTIFICATION_ACTION");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Records that the notification was dismissed
        intent.putExtra("click_action", 237);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID", actionId);
        // The notification id is the request code, so each notification keeps its own delete
        // intent and extras.
        return PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True for any timestamp in the past and for any up to two minutes ahead. Example: with now =
     * 1,000,000 ms the limit is 1,120,000, so a timestamp of 1,100,000 is true and 1,200,000 is
     * false.
     */
    public static boolean isWithinWindow(long absoluteTimestampMs) {
        final long currentTimeMs = System.currentTimeMillis();
        final long windowMs = TimeUnit.MINUTES.toMillis(2L);
        return absoluteTimestampMs <= currentTimeMs + windowMs;
    }

    /**
     * A result of -1 makes show and dispatch refuse to post, because a notification needs a small
     * icon.
     */
    private static int getDefaultIcon(final Context context) {
        return getMetaDataInt(context, "com.norrilor.serendipity.default_notification_icon");
    }

    private static int getDefaultColor(final Context context) {
        return getMetaDataInt(context, "com.norrilor.serendipity.default_notification_color");
    }

    // Reads an int from the application's manifest meta-data, -1 when it is missing
    private static int getMetaDataInt(final Context context, final String key) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            return -1;
        }
        final Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
            return -1;
        }
        // Bundle.getInt returns the default -1 both when the key is absent and when the key holds
        // a value that is not an int.
        return metaData.getInt(key, -1);
    }

}
