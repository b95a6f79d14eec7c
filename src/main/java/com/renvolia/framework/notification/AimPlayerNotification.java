package com.renvolia.framework.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.RemoteViews;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.MediaButtonItem;

/**
 * The cast player's notification. Its buttons send "<package>.action.X" intents to the given
 * service class. It is posted on its own channel, as the bound service's foreground notification
 * when asked to be and the service is known, and otherwise through the NotificationManager. The
 * last values given are kept so showNotification can post it again unchanged.
 */
public class AimPlayerNotification implements AimPlayerNotificationProtocol {

	private final Context context;
	private final Class<?> serviceClass;
	private final String channelId;
	private final RemoteViews remoteViews;
	private final boolean landscape;
	private final boolean foreground;
	private final NotificationManager notificationManager;
	private Service service;

	private int notificationId;
	private int icon;
	private Bitmap largeImage;
	private String tickerText;
	private String messageTitle;
	private String messageText;
	private String subText;
	private boolean isPlaying;
	private boolean isPaused;
	private boolean onDemand;
	private MediaButtonConfig mediaButtonConfig;
	private boolean newNotificationBehaviour;
	private boolean showNewNotificationInForeground;
	private boolean isShowing;

	/**
	 * Collects the notification's settings; one builder can build several notifications.
	 */
	public static class Builder {

		private Context context;
		private Class<?> serviceClass;
		private String channelId;
		private Object remoteViews;
		private boolean landscape;
		private boolean foreground;

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		/**
		 * The service that receives the buttons' actions.
		 */
		public Builder setServiceClass(Class<?> serviceClass) {
			this.serviceClass = serviceClass;
			return this;
		}

		public Builder setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}

		/**
		 * A RemoteViews layout that replaces the standard content, or null for the standard one.
		 */
		public Builder setRemoteViews(Object remoteViews) {
			this.remoteViews = remoteViews;
			return this;
		}

		/**
		 * Landscape art is fitted into a 16:9 picture instead of a square one.
		 */
		public Builder setLandscape(boolean landscape) {
			this.landscape = landscape;
			return this;
		}

		/**
		 * Posts the notification as the service's foreground notification.
		 */
		public Builder setForeground(boolean foreground) {
			this.foreground = foreground;
			return this;
		}

		public AimPlayerNotification build() {
			return new AimPlayerNotification(this);
		}
	}

	private AimPlayerNotification(Builder builder) {
		context = builder.context;
		serviceClass = builder.serviceClass;
		channelId = builder.channelId;
		remoteViews = (RemoteViews) builder.remoteViews;
		landscape = builder.landscape;
		foreground = builder.foreground;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The bound service that hosts the notification when it is a foreground one; null until the
	 * service is connected, and then the NotificationManager posts it.
	 */
	public void setService(Service service) {
		this.service = service;
	}

	@Override
	public void setOnDemand(boolean onDemand) {
		this.onDemand = onDemand;
	}

	@Override
	public void setMediaButtons(MediaButtonConfig mediaButtonConfig) {
		this.mediaButtonConfig = mediaButtonConfig;
	}

	@Override
	public void createNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused) {
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		showNotification();
	}

	@Override
	public void showNotification() {
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused, true);
	}

	@Override
	public void createNotification(int id, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused, boolean ongoing) {
		// With the new behaviour on, nothing is posted while the app is in the foreground unless
		// it was asked for.
		if (newNotificationBehaviour && !showNewNotificationInForeground && !MainApplication.isBackground()) {
			return;
		}

		NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
		channel.setSound(null, null);
		channel.setShowBadge(false);
		notificationManager.createNotificationChannel(channel);

		Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
		Notification.Builder builder = new Notification.Builder(context, channelId)
				.setSmallIcon(icon)
				.setTicker(tickerText)
				.setContentTitle(messageTitle)
				.setContentText(messageText)
				.setAutoCancel(false)
				.setOngoing(ongoing)
				.setShowWhen(false)
				.setStyle(mediaStyle);
		if (subText != null) {
			builder.setSubText(subText);
		}
		if (largeImage != null) {
			builder.setLargeIcon(fitArt(largeImage));
		}

		// Tapping the notification opens the app.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
		}

		if (mediaButtonConfig == null) {
			// One button: pause or play on demand, stop or play for a live stream.
			if (onDemand) {
				builder.addAction(isPlaying && !isPaused ? R.drawable.pause : R.drawable.play, "Play/Pause",
						actionIntent(".action.PAUSE_ONDEMAND"));
			} else {
				builder.addAction(isPlaying ? R.drawable.stop : R.drawable.play, "Stop",
						actionIntent(isPlaying ? ".action.STOP" : ".action.PLAY"));
			}
			mediaStyle.setShowActionsInCompactView(0);
		} else {
			for (MediaButtonItem button : mediaButtonConfig.getButtons()) {
				// On demand, pause is offered only while not paused and play only while paused.
				if (onDemand && button.getAction().equals(".action.PAUSE_ONDEMAND") && isPaused) {
					continue;
				}
				if (onDemand && button.getAction().equals(".action.PLAY") && !isPaused) {
					continue;
				}
				builder.addAction(button.getImageResourceId(), button.getName(), actionIntent(button.getAction()));
			}
			mediaStyle.setShowActionsInCompactView(mediaButtonConfig.getCompactViewButtonIndexes());
		}

		if (remoteViews != null) {
			builder.setCustomContentView(remoteViews);
			builder.setCustomBigContentView(remoteViews);
		}

		Notification notification = builder.build();
		if (foreground && service != null) {
			service.startForeground(id, notification);
		} else {
			notificationManager.notify(id, notification);
		}
		isShowing = true;
	}

	private PendingIntent actionIntent(String action) {
		Intent intent = new Intent(serviceClass.getPackage().getName() + action, null, context, serviceClass);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Scales the art to the width of a 72 dp high picture, square or 16:9 when landscape, and
	 * centres it vertically.
	 */
	private Bitmap fitArt(Bitmap art) {
		int height = (int) (72 * context.getResources().getDisplayMetrics().density);
		int width = landscape ? height * 16 / 9 : height;
		Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		float ratio = (float) width / art.getWidth();
		Matrix transformation = new Matrix();
		transformation.postTranslate(0, (height - art.getHeight() * ratio) / 2);
		transformation.preScale(ratio, ratio);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		new Canvas(fitted).drawBitmap(art, transformation, paint);
		return fitted;
	}

	@Override
	public void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused) {
		updateNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, subText, isPlaying, isPaused, true);
	}

	@Override
	public void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, String subText, boolean isPlaying, boolean isPaused) {
		updateNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, subText, isPlaying, isPaused, true);
	}

	@Override
	public void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused, boolean ongoing) {
		updateNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, subText, isPlaying, isPaused, ongoing);
	}

	@Override
	public void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, String subText, boolean isPlaying, boolean isPaused, boolean ongoing) {
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.subText = subText;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused, ongoing);
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	@Override
	public void setUseNewNotificationBehaviour(boolean newNotificationBehaviour) {
		this.newNotificationBehaviour = newNotificationBehaviour;
	}

	@Override
	public void setShowNewNotificationInForeground(boolean showNewNotificationInForeground) {
		this.showNewNotificationInForeground = showNewNotificationInForeground;
	}

	@Override
	public void cancel(int id) {
		if (foreground && service != null) {
			service.stopForeground(true);
		}
		notificationManager.cancel(id);
		isShowing = false;
	}
}
