/*
 * Builds and posts the foreground media notification for a streaming Service, showing artwork,
 * title, text and playback buttons whose intents go back to that same Service class. Callers pass
 * content through createNotification or an updateNotification overload; these store it in fields
 * and hand it to the nine-argument createNotification, which picks either a custom RemoteViews
 * layout or a platform MediaStyle layout. Each layout posts its result with startForeground on the
 * main thread. Call setOnDemand and setMediaButtons before the next create or update to change
 * which buttons appear; showNotification rebuilds from the stored content, and cancel removes the
 * foreground notification and clears isShowing.
 */
package com.renvolia.framework.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.media.app.NotificationCompat;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.notification.AimPlayerNotificationProtocol;

/**
 * Keeps the last content it was given so that showNotification can rebuild the notification
 * without arguments; one instance is bound to the Service passed to its constructor.
 */
public class StreamingServiceNotification implements AimPlayerNotificationProtocol
{

	/**
	 * The posted Runnable reads this field when it runs on the main thread, not when the Runnable
	 * is created.
	 */
	private Notification								notification;
	private NotificationManager							notificationManager;
	/**
	 * Opens appClass when the body of the notification is tapped; it is built once in the
	 * constructor and reused by every build.
	 */
	private PendingIntent								contentIntent;

	private Class<?>									appClass									= null;
	private Intent										notificationIntent;

	private Service										thisService									= null;
	/**
	 * Bound to the main looper so that startForeground runs on the UI thread, whichever thread
	 * builds the notification.
	 */
	private Handler										uiThreadHandler								= new Handler(Looper.getMainLooper());

	/**
	 * This field and the ones down to isPaused hold the last content passed to createNotification
	 * or updateNotification, and showNotification replays them.
	 */
	private int											notificationId;
	private int											icon										= 0;
	private Bitmap										largeImage;
	public String										tickerText;
	private String										messageTitle;
	private String										messageText;
	private boolean										isPlaying;
	private boolean										isPaused;
	/**
	 * Set to true after each build that gets past the enabled and background checks, and set to
	 * false by cancel.
	 */
	protected boolean									isShowing;
	/**
	 * When true, the buttons are an on-demand pause/play toggle; when false, they are live
	 * stop/play controls.
	 */
	private boolean										onDemand									= false;
	private boolean										showPrev									= false;
	private boolean										showNext									= false;
	private boolean										showSkipFwd									= false;
	private boolean										showSkipRwd									= false;
	private boolean										showPrevOff									= false;
	private boolean										showNextOff									= false;
	private boolean										showSkipFwdOff								= false;
	private boolean										showSkipRwdOff								= false;
	private boolean										showStop									= false;
	/**
	 * When true, nothing is built while MainApplication.isBackground reports false, so no
	 * notification is posted while the app is in the foreground.
	 */
	private boolean										newNotificationBehaviour;
	/**
	 * Global switch shared by all instances and checked first; when it is false,
	 * createNotification returns without building anything and leaves isShowing as it was.
	 */
	public static boolean								enabled										= true;
	/**
	 * Null means one default button; otherwise its buttons and compact indexes are used, and only
	 * by the standard layout.
	 */
	private MediaButtonConfig							mediaButtonConfig;
	/**
	 * Set by the overloads that take subText; the ongoing overload without subText resets it to
	 * null, while the plain overload without it keeps the previous value.
	 */
	private String										subText;

	/**
	 * Static, so setting it to true forces the RemoteViews layout for every instance on every
	 * device.
	 */
	public static boolean								useCustomNotification						= false;

	public StreamingServiceNotification(final Service thisService, final Class<?> appClass, final String text)
	{
		// Passes false, so the notification is posted whether or not the app is in the background.
		this(thisService, appClass, text, false);
	}

	public StreamingServiceNotification(final Service thisService, final Class<?> appClass, final String text,
			final boolean newNotificationBehaviour)
	{
		this.appClass = appClass;
		this.thisService = thisService;
		this.newNotificationBehaviour = newNotificationBehaviour;
		notificationManager = (NotificationManager) thisService.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll clears every notification this manager has posted for the app, not just one
		// id.
		notificationManager.cancelAll(); // clear old notification
		notificationIntent = new Intent(thisService, appClass); // intent to be called when notification tapped
		// The intent carries no extras, so an immutable PendingIntent with request code 0 is
		// enough.
		contentIntent = PendingIntent.getActivity(thisService, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

	}

	@Override
	public void setOnDemand(final boolean onDemand)
	{
		this.onDemand = onDemand;
	}

	@Override
	public void setMediaButtons(final MediaButtonConfig mediaButtonConfig)
	{
		// Only standardNotification reads this; the custom RemoteViews layout ignores it.
		this.mediaButtonConfig = mediaButtonConfig;

	}

	@Override
	public void createNotification(final int notificationId, final int icon, final Bitmap largeImage, final String tickerText,
			final String messageTitle, final String messageText, final boolean isPlaying, final boolean isPaused)
	{
		// Stores the content first so that later calls to showNotification reproduce it; the
		// result is an ongoing notification.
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
	public void showNotification()
	{
		// Always passes ongoing as true, whatever value an earlier update used.
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused, true);
	}

	@Override
	public void createNotification(final int id, final int icon, final Bitmap largeImage, final String tickerText,
			final String messageTitle, final String messageText, final boolean isPlaying, final boolean isPaused,
			final boolean ongoing)
	{
		// Returns before isShowing is touched, so a disabled or skipped build leaves the previous
		// flag in place.
		if (!enabled) return;
		// With the new behaviour on, a foreground app gets no notification until a later update or
		// showNotification runs while the app is in the background.
		if ((MainApplication.isBackground() == false) && (newNotificationBehaviour == true))
		{
			return;
		}
		// Three specific model strings, or the global flag, select the RemoteViews layout; every
		// other case uses the platform MediaStyle builder.
		if (Build.MODEL.equals("ALE-L21") || Build.MODEL.equals("GRA_L09") || Build.MODEL.equals("Y560-L01")
				|| useCustomNotification)
		{
			customNotification(id, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused, ongoing);
		}
		else
		{
			standardNotification(id, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused,
					ongoing);
		}
		// Set once the build has been handed off; startForeground itself runs later, on the main
		// thread.
		isShowing = true;
	}

	/**
	 * Builds a notification whose collapsed and expanded views are custom layouts with artwork,
	 * title, text and a single play button, then posts it as the Service's foreground
	 * notification.
	 */
	private void customNotification(final int id, final int icon, final Bitmap largeImage, final String tickerText,
			final String messageTitle, final String messageText, final boolean isPlaying, final boolean isPaused,
			final boolean ongoing)
	{
		// Copied into a local variable so the Runnable below can capture it.
		int notificationId = id;
		long when = System.currentTimeMillis();

		this.icon = icon;
		// Cancels the previous notification with this id before the rebuilt one is posted.
		notificationManager.cancel(id);
		// The androidx.media MediaStyle is attached to an androidx core builder; the custom views
		// are put on the built Notification afterwards.
		NotificationCompat.MediaStyle megiaStyle = new NotificationCompat.MediaStyle();

		Bitmap scaledLargeImage;

		final float scale = thisService.getResources().getDisplayMetrics().density;
		// The art is 72 dp square in pixels: at density 2.0 that gives 144 by 144, and at 2.625 it
		// gives (int) 189.0 = 189.
		int largeArtWidth = (int) (72 * scale);

		/* create large icon */
		if (largeImage == null)
		{
			// With no artwork, the small icon resource is decoded and scaled instead; scaleImage
			// returns null if the decode failed.
			scaledLargeImage = getBitmapFromRes(icon);
			scaledLargeImage = scaleImage(scaledLargeImage, largeArtWidth, largeArtWidth);
		}
		else
		{
			scaledLargeImage = scaleImage(largeImage, largeArtWidth, largeArtWidth);
		}

		// the app name is used as channel id, name and description
		String channelId = thisService.getString(R.string.app_name);
		// This runs on every build; for an id that already exists, the platform keeps the
		// importance and sound settings the channel already has.
		NotificationChannel channel = new NotificationChannel(channelId, channelId,
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(channelId);
		// A null sound makes the channel silent, so repeated updates make no noise.
		channel.setSound(null, null);
		channel.setShowBadge(false);
		notificationManager.createNotificationChannel(channel);

		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
				thisService, channelId);
		builder.setContentIntent(contentIntent);
		builder.setTicker(tickerText);
		builder.setSmallIcon(icon);
		// Priority has no effect where notification channels exist, because the channel's
		// importance governs there.
		builder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
		builder.setAutoCancel(false);
		builder.setOngoing(ongoing);
		builder.setLocalOnly(true);
		builder.setStyle(megiaStyle);
		builder.setWhen(when);

		String pauseActionString;
		// For live streams the action is STOP while playing and PLAY otherwise, formed from the
		// Service's package name plus a suffix; for example, com.renvolia.framework.player plus
		// .action.STOP.
		if (isPlaying == true)
		{
			pauseActionString = thisService.getClass().getPackage().getName() + ".action.STOP";
		}
		else
		{
			pauseActionString = thisService.getClass().getPackage().getName() + ".action.PLAY";
		}
		PendingIntent pplayIntent = PendingIntent.getService(thisService, 123,
				new Intent(pauseActionString, null, thisService, thisService.getClass()), PendingIntent.FLAG_IMMUTABLE);

		// The on-demand button sends PAUSE_ONDEMAND whether playing or paused; only its icon
		// changes between the two states.
		String pauseSkipForward30 = thisService.getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND";
		// It uses the same request code as pplayIntent, but its different action keeps the two
		// PendingIntents separate.
		PendingIntent pauseOnDemandIntent = PendingIntent.getService(thisService, 123,
				new Intent(pauseSkipForward30, null, thisService, thisService.getClass()), PendingIntent.FLAG_IMMUTABLE);

		final RemoteViews mRemoteViews = new RemoteViews(thisService.getPackageName(), R.layout.streaming_notification);
		final RemoteViews mRemoteViewsExpanded = new RemoteViews(thisService.getPackageName(),
				R.layout.streaming_notification_expanded);

		// Both views receive identical content: on demand they show the pause icon only while
		// playing and not paused, and live they show the stop icon whenever playing.
		if (onDemand) {
			mRemoteViews.setImageViewBitmap(R.id.imgVwArt, scaledLargeImage);
			mRemoteViews.setImageViewResource(R.id.btnPlayerPlayStop,
					(isPlaying && !isPaused) ? R.drawable.pause_button : R.drawable.play_button);
			mRemoteViews.setTextViewText(R.id.txtVwTitle, messageTitle);
			mRemoteViews.setTextViewText(R.id.txtVwText, messageText);
			mRemoteViews.setOnClickPendingIntent(R.id.btnPlayerPlayStop, pauseOnDemandIntent);

			mRemoteViewsExpanded.setImageViewBitmap(R.id.imgVwArt, scaledLargeImage);
			mRemoteViewsExpanded.setImageViewResource(R.id.btnPlayerPlayStop,
					(isPlaying && !isPaused) ? R.drawable.pause_button : R.drawable.play_button);
			mRemoteViewsExpanded.setTextViewText(R.id.txtVwTitle, messageTitle);
			mRemoteViewsExpanded.setTextViewText(R.id.txtVwText, messageText);
			mRemoteViewsExpanded.setOnClickPendingIntent(R.id.btnPlayerPlayStop, pauseOnDemandIntent);

		} else {
			mRemoteViews.setImageViewBitmap(R.id.imgVwArt, scaledLargeImage);
			mRemoteViews.setImageViewResource(R.id.btnPlayerPlayStop, (isPlaying) ? R.drawable.stop_button : R.drawable.play_button);
			mRemoteViews.setTextViewText(R.id.txtVwTitle, messageTitle);
			mRemoteViews.setTextViewText(R.id.txtVwText, messageText);
			mRemoteViews.setOnClickPendingIntent(R.id.btnPlayerPlayStop, pplayIntent);

			mRemoteViewsExpanded.setImageViewBitmap(R.id.imgVwArt, scaledLargeImage);
			mRemoteViewsExpanded.setImageViewResource(R.id.btnPlayerPlayStop, (isPlaying) ? R.drawable.stop_button : R.drawable.play_button);
			mRemoteViewsExpanded.setTextViewText(R.id.txtVwTitle, messageTitle);
			mRemoteViewsExpanded.setTextViewText(R.id.txtVwText, messageText);
			mRemoteViewsExpanded.setOnClickPendingIntent(R.id.btnPlayerPlayStop, pplayIntent);

		}


		// The custom views are assigned after build(), with contentView as the collapsed layout
		// and bigContentView as the expanded one.
		notification = builder.build();
		notification.contentView = mRemoteViews;
		notification.bigContentView = mRemoteViewsExpanded;


		// startForeground shows the notification under notificationId and ties it to the Service
		// as its foreground notification.
		uiThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				thisService.startForeground(notificationId, notification);
			}
		});

	}

	/**
	 * Builds the notification with the platform MediaStyle and builder actions instead of custom
	 * views, and supports a configurable button list and sub text.
	 */
	@Deprecated
	private void standardNotification(final int id, final int icon, final Bitmap largeImage, final String tickerText,
			final String messageTitle, final String messageText, final boolean isPlaying, final boolean isPaused,
			final boolean ongoing)
	{
		final int notificationId = id;
		long when = System.currentTimeMillis();

		this.icon = icon;
		notificationManager.cancel(id);
		Notification.MediaStyle megiaStyle = new Notification.MediaStyle();

		Bitmap scaledLargeImage;

		final float scale = thisService.getResources().getDisplayMetrics().density;
		int largeArtWidth = (int) (72 * scale);
		
		/* create large icon */
		if (largeImage == null)
		{
			scaledLargeImage = getBitmapFromRes(icon);
			scaledLargeImage = scaleImage(scaledLargeImage, largeArtWidth, largeArtWidth);
		}
		else
		{
			scaledLargeImage = scaleImage(largeImage, largeArtWidth, largeArtWidth);
		}

		// the app name is used as channel id, name and description
		String channelId = thisService.getString(R.string.app_name);
		NotificationChannel channel = new NotificationChannel(channelId, channelId,
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(channelId);
		channel.setSound(null, null);
		channel.setShowBadge(false);
		notificationManager.createNotificationChannel(channel);

		// setShowWhen(false) hides the timestamp that setWhen records.
		Notification.Builder builder = new Notification.Builder(thisService, channelId).setContentIntent(contentIntent)
				.setTicker(tickerText).setSmallIcon(icon).setLargeIcon(scaledLargeImage).setContentTitle(messageTitle)
				.setContentText(messageText).setAutoCancel(false).setOngoing(ongoing).setLocalOnly(true)
				.setStyle(megiaStyle).setShowWhen(false).setWhen(when);
		// Sub text appears only in this layout.
		if (subText != null)
		{
			builder.setSubText(subText);
		}
		if (onDemand)
		{
			// Without a config, a single toggle button is added at action index 0, which the
			// compact view shows.
			if (mediaButtonConfig == null)
			{
				builder.addAction(isPlaying && !isPaused ? R.drawable.pause : R.drawable.play, "Play/Pause",
						PendingIntent.getService(
								thisService,
								123,
								new Intent(thisService.getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND",
										null, thisService, thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
				megiaStyle.setShowActionsInCompactView(0);
			}
			else
			{
				// Buttons are added in config order, and the action suffixes are matched exactly;
				// PAUSE_ONDEMAND is skipped while paused and PLAY is skipped while not paused. For
				// example, [REWIND, PAUSE_ONDEMAND, PLAY, FORWARD] while paused yields REWIND,
				// PLAY, FORWARD at indexes 0, 1 and 2.
				for (MediaButtonItem button : mediaButtonConfig.getButtons())
				{
					if (button.getAction().equals(".action.PAUSE_ONDEMAND"))
					{
						if (!isPaused)
						{
							builder.addAction(
									button.getImageResourceId(),
									button.getName(),
									PendingIntent.getService(thisService, 123, new Intent(thisService.getClass()
											.getPackage().getName() + button.getAction(), null, thisService,
											thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
						}
					}
					else if (button.getAction().equals(".action.PLAY"))
					{
						if (isPaused)
						{
							builder.addAction(
									button.getImageResourceId(),
									button.getName(),
									PendingIntent.getService(thisService, 123, new Intent(thisService.getClass()
											.getPackage().getName() + button.getAction(), null, thisService,
											thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
						}
					}
					else
					{
						builder.addAction(
								button.getImageResourceId(),
								button.getName(),
								PendingIntent.getService(thisService, 123, new Intent(thisService.getClass()
										.getPackage().getName() + button.getAction(), null, thisService,
										thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
					}
				}
				// These indexes point into the actions as they were added after the filter above,
				// not into the config list, so they must fit the shorter list.
				megiaStyle.setShowActionsInCompactView(mediaButtonConfig.getCompactViewButtonIndexes());
			}
		}
		else
		{
			// Without a config, a single button labelled Stop is added at index 0, with a stop or
			// play icon and action depending on isPlaying.
			if (mediaButtonConfig == null)
			{
				builder.addAction(
						isPlaying ? R.drawable.stop : R.drawable.play,
						"Stop",
						PendingIntent.getService(
								thisService,
								123,
								new Intent(thisService.getClass().getPackage().getName()
										+ (isPlaying ? ".action.STOP" : ".action.PLAY"), null, thisService,
										thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
				megiaStyle.setShowActionsInCompactView(0);
			}
			else
			{
				// Live streams add every configured button, with no play/pause filtering.
				for (MediaButtonItem button : mediaButtonConfig.getButtons())
				{
					builder.addAction(
							button.getImageResourceId(),
							button.getName(),
							PendingIntent.getService(
									thisService,
									123,
									new Intent(thisService.getClass().getPackage().getName() + button.getAction(), null,
											thisService, thisService.getClass()), PendingIntent.FLAG_IMMUTABLE));
					megiaStyle.setShowActionsInCompactView(0);
				}
				// The compact view takes the config's indexes, which match config positions here
				// because no button is skipped.
				megiaStyle.setShowActionsInCompactView(mediaButtonConfig.getCompactViewButtonIndexes());
			}
		}
		notification = builder.build();
		uiThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A RuntimeException from startForeground is printed and not rethrown, so the
				// caller never sees it.
				try
				{
					thisService.startForeground(notificationId, notification);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// gets a resource from ID into Bitmap
	public Bitmap getBitmapFromRes(final int id)
	{
		Bitmap bmpReturn = null;
		// RGB_565 uses 2 bytes per pixel and has no alpha channel, and inSampleSize 1 decodes at
		// full resolution.
		final BitmapFactory.Options myOptions = new BitmapFactory.Options();
		myOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		myOptions.inPurgeable = true;
		myOptions.inSampleSize = 1;
		try
		{

			// Returns null when decoding fails or throws.
			bmpReturn = BitmapFactory.decodeResource(thisService.getResources(), id, myOptions);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return bmpReturn;
	}
	
	/**
	 * Fits the source to newWidth and centres it vertically on a transparent ARGB canvas. For
	 * example, a 300 by 200 source into 144 by 144 gives a ratio of 0.48, a scaled size of 144 by
	 * 96, and dy = (144 - 96) / 2 = 24. A taller source gives a negative dy and is cropped at the
	 * top and bottom. Any exception, such as one from a null source, returns null.
	 */
	private Bitmap scaleImage(Bitmap sourceImage, int newWidth, int newHeight) {
        try {
            Bitmap finalBitmap = null;
            finalBitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Bitmap.Config.ARGB_8888);

            float sourceWidth = sourceImage.getWidth();
            float sourceHeight = sourceImage.getHeight();

            Canvas canvas = new Canvas(finalBitmap);

            // calculate scaling ratio
            float resizeRatio = (float) newWidth / (float) sourceWidth;

            Matrix transformation = new Matrix();

            // First translate, then scale - otherwise the scaling would affect the translation!
            float dy = (newHeight - (sourceHeight * resizeRatio)) / 2;
            transformation.postTranslate(0, dy);

            // set the scale
            transformation.preScale(resizeRatio, resizeRatio);

            Paint paint = new Paint();
            // Bitmap filtering smooths the image when it is resized.
            paint.setFilterBitmap(true);

            canvas.drawBitmap(sourceImage, transformation, paint);

            return finalBitmap;
        } catch (final Exception ex) {
            return null;
        }
    }

	@Override
	public void updateNotification(final int notificationId, final int icon, final Bitmap largeImage,
			final String tickerText, final String messageTitle, final String messageText, final boolean isPlaying,
			final boolean isPaused)
	{
		// Unlike the overloads that take subText, this one leaves any stored subText in place.
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused,
				true);
	}

	@Override
	public void updateNotification(final int notificationId, final int icon, final Bitmap largeImage,
			final String tickerText, final String messageTitle, final String messageText, final String subText,
			final boolean isPlaying, final boolean isPaused)
	{
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.subText = subText;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused,
				true);
	}

	@Override
	public void updateNotification(final int notificationId, final int icon, final Bitmap largeImage,
			final String tickerText, final String messageTitle, final String messageText, final boolean isPlaying,
			final boolean isPaused, final boolean ongoing)
	{
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		// Clears subText so that a value from an earlier update does not reappear.
		this.subText = null;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused,
				ongoing);
	}

	@Override
	public void updateNotification(final int notificationId, final int icon, final Bitmap largeImage,
			final String tickerText, final String messageTitle, final String messageText, final String subText,
			final boolean isPlaying, final boolean isPaused, final boolean ongoing)
	{
		this.notificationId = notificationId;
		this.icon = icon;
		this.largeImage = largeImage;
		this.tickerText = tickerText;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.subText = subText;
		this.isPlaying = isPlaying;
		this.isPaused = isPaused;
		createNotification(notificationId, icon, largeImage, tickerText, messageTitle, messageText, isPlaying, isPaused,
				ongoing);
	}

	@Override
	public boolean isShowing()
	{
		return isShowing;
	}

	@Override
	public void setTickerText(String tickerText)
	{
		// Takes effect on the next build; it does not repost the notification.
		this.tickerText = tickerText;
	}

	@Override
	public void setUseNewNotificationBehaviour(boolean newNotificationBehaviour)
	{
		// Takes effect the next time createNotification runs.
		this.newNotificationBehaviour = newNotificationBehaviour;
	}

	@Override
	public void setShowNewNotificationInForeground(boolean showNewNotificationInForeground)
	{
	}

	@Override
	public void cancel(int id)
	{
		// stopForeground(true) removes the foreground notification but leaves the Service running.
		thisService.stopForeground(true);
		isShowing = false;
	}

	public void showControls(boolean showSkipRwd, boolean showSkipFwd, boolean showStop, boolean showPrev,
			boolean showNext, boolean showSkipRwdOff, boolean showSkipFwdOff, boolean showPrevOff, boolean showNextOff)
	{
		this.showSkipRwd = showSkipRwd;
		this.showSkipFwd = showSkipFwd;
		this.showStop = showStop;
		this.showPrev = showPrev;
		this.showNext = showNext;
		this.showSkipRwdOff = showSkipRwdOff;
		this.showSkipFwdOff = showSkipFwdOff;
		this.showPrevOff = showPrevOff;
		this.showNextOff = showNextOff;
	}
}
