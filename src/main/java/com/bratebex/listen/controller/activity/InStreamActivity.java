/*
 * Shows an in-stream advert as HTML in a transparent WebView for a limited time, then closes
 * itself. The intent supplies the feed url and a duration in milliseconds. startFeed fetches the
 * feed, and update() loads the HTML it delivers into the WebView and restarts a one-second
 * countdown. The screen is hidden and finished with no exit animation when the countdown drops
 * below zero, when the feed delivers anything but a String, when the page script asks to close, or
 * when back is pressed. Timeouts and user closes also send an analytics event.
 */
package com.bratebex.listen.controller.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.EventFeed;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.JSInterface;
import com.bratebex.listen.utils.OnCloseFullScreenListener;
import com.renvolia.framework.utils.Log;

import java.util.Observable;

public class InStreamActivity extends ListenOverlayActivity {
	public static final int INSTREAM_AD_PADDING_MS = 2000;

	private String url;
	/**
	 * Created with the activity, so onDestroy can unregister and stop it even when onCreate
	 * skipped setup.
	 */
	private EventFeed instreamEventFeed = new EventFeed();

	private WebView webInStream = null;
	private int durationMilliseconds = 0;
	/**
	 * Whole seconds left, truncated: 4500 ms gives 4. Each tick subtracts one and the screen
	 * closes once the count goes below zero, so 4 allows five ticks.
	 */
	private int remainingSeconds = 0;

	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("ADSW", "onCreate(InStreamActivity)");

		super.onCreate(savedInstanceState);

		// Set the content of the activity
		setContentView(R.layout.activity_instream);

		// Without framework init or intent extras, nothing is loaded and the countdown is not
		// started.
		if (app != null && app.frameworkInitialised) {
			setTitle(listenApp.getLanguageString("access_instream_page"));

			// Google analytics
			AnalyticsManager.getInstance().sendPageView("/instream/");

			try {
				// A failed orientation request is ignored; the advert still loads.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {
			}

			// handle the incoming intent
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
				durationMilliseconds = extras.getInt("durationMilliseconds");
				remainingSeconds = durationMilliseconds / 1000;
				setRemainingTime();

				webInStream = (WebView) this.findViewById(R.id.webInStream);

				// instream controller
				final JSInterface jsi = new JSInterface();

				// The page script ends the advert through this listener. The work is posted to the
				// UI thread because JavaScript interface calls arrive on a WebView background
				// thread.
				jsi.setOnCloseFullScreenListener(new OnCloseFullScreenListener() {

					public void onClosePanel() {
						runOnUiThread(() -> {
							AnalyticsManager.getInstance().sendEvent("advert", "timeout", "instream", 0L);
							cancelCloseTimer();
							findViewById(R.id.root).setVisibility(View.GONE);
							finish();
						});
					}
				});

				// Enable Javascript
				WebSettings webSettings = webInStream.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setLoadWithOverviewMode(true);

				// Page scripts reach jsi under the name jsinterface.
				webInStream.addJavascriptInterface(jsi, "jsinterface");
				// Transparent background on a hardware layer, so areas the advert does not paint
				// stay see-through.
				webInStream.setBackgroundColor(Color.TRANSPARENT);
				webInStream.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
				webInStream.setBackgroundResource(android.R.color.transparent);

				startFeed(url);
			}
		}
	}

	@Override
	public void onPause() {
		android.util.Log.d("ADSW", "onPause(InStreamActivity)");

		super.onPause();
		if (webInStream != null) {
			// pauseTimers affects every WebView in the process; onResume resumes them.
			webInStream.pauseTimers();
			webInStream.onPause();
		}
	}

	@Override
	public void onResume() {
		android.util.Log.d("ADSW", "onResume(InStreamActivity)");

		super.onResume();
		if (webInStream != null) {
			webInStream.resumeTimers();
			webInStream.onResume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		android.util.Log.d("ADSW", "onDestroy(InStreamActivity)");

		// Unregisters and stops the feed, then drops any pending tick, so no update or countdown
		// runs after destruction.
		if (instreamEventFeed != null) {
			instreamEventFeed.deleteObserver(thisActivity);
			instreamEventFeed.stopFeed();

			cancelCloseTimer();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back counts as a user close and finishes with no exit animation.
			AnalyticsManager.getInstance().sendEvent("advert", "close", "instream", 0L);
			findViewById(R.id.root).setVisibility(View.GONE);
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackButtonListener(View btnBack) {
		Log.d("onBackButtonListener()");
		AnalyticsManager.getInstance().sendEvent("advert", "close", "instream", 0L);
		findViewById(R.id.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}

	private void startFeed(String url) {
		Log.d("INS startFeed(" + url + ")");
		// Stops any earlier fetch, then configures and starts the feed; results arrive in
		// update().
		instreamEventFeed.stopFeed();
		instreamEventFeed.addObserver(thisActivity);
		instreamEventFeed.setUpdateInterval(-1);
		instreamEventFeed.setMaxLoadErrors(0);
		instreamEventFeed.setUrl(url);
		instreamEventFeed.startFeed();
	}

	/************************************************************
	 * Observer methods
	 *************************************************************/
	public void update(Observable observable, Object data) {
		Log.d("INS update()");

		// Check which data the update is for
		if (observable == instreamEventFeed) {
			android.util.Log.d("ADSW", "observable == instreamEventFeed");

			if (data != null && data instanceof String) {
				final String html = (String) data;
				android.util.Log.d("ADSW", "html: " + html);

				// starting timer
				runOnUiThread(new Runnable() {
					public void run() {
						// Restarts the countdown so the next tick comes one second after the HTML
						// arrives.
						setCloseTimer();
						webInStream.loadDataWithBaseURL("ignore://this", html, "text/html", "utf-8", "");
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						findViewById(R.id.root).setVisibility(View.GONE);
						finish();
						overridePendingTransition(0, 0);
					}
				});
			}
		}
	}

	// Close timer
	protected Runnable closeTimerTask = new Runnable() {
		// One tick: decrement on the UI thread, then setRemainingTime either schedules the next
		// tick or closes the screen.
		public void run() {
			Log.d("INS closeTimerTask()");
			runOnUiThread(new Runnable() {
				public void run() {
					remainingSeconds--;
					setRemainingTime();
				}
			});
		}
	};

	protected void setCloseTimer() {
		Log.d("INS setCloseTimer()");
		if (handler != null) {
			// Removing first keeps only one tick pending.
			handler.removeCallbacks(closeTimerTask);
			handler.postDelayed(closeTimerTask, 1000);
		}
	}

	protected void cancelCloseTimer() {
		Log.d("INS cancelSleepTimer()");
		if (handler != null) {
			handler.removeCallbacks(closeTimerTask);
		}
	}

	/**
	 * At zero or above this schedules another tick; below zero it closes the screen with a timeout
	 * event.
	 */
	public void setRemainingTime() {
		if (remainingSeconds >= 0) {
			if (handler != null) {
				handler.postDelayed(closeTimerTask, 1000);
			}
		} else {
			AnalyticsManager.getInstance().sendEvent("advert", "timeout", "instream", 0L);
			findViewById(R.id.root).setVisibility(View.GONE);
			finish();
			overridePendingTransition(0, 0);
		}
	}
}
