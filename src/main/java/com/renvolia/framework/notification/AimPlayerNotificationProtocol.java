package com.renvolia.framework.notification;

import android.graphics.Bitmap;

import com.renvolia.framework.player.MediaButtonConfig;

/**
 * What a player notification offers the binders: create, update, show and cancel it.
 */
public interface AimPlayerNotificationProtocol {

	void setOnDemand(boolean onDemand);

	void setMediaButtons(MediaButtonConfig mediaButtonConfig);

	void createNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused);

	void showNotification();

	void createNotification(int id, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused, boolean ongoing);

	void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused);

	void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, String subText, boolean isPlaying, boolean isPaused);

	void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, boolean isPlaying, boolean isPaused, boolean ongoing);

	void updateNotification(int notificationId, int icon, Bitmap largeImage, String tickerText, String messageTitle,
			String messageText, String subText, boolean isPlaying, boolean isPaused, boolean ongoing);

	boolean isShowing();

	void setTickerText(String tickerText);

	void setUseNewNotificationBehaviour(boolean newNotificationBehaviour);

	void setShowNewNotificationInForeground(boolean showNewNotificationInForeground);

	void cancel(int id);
}
