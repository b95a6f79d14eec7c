package com.renvolia.framework.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.android.libraries.cast.companionlibrary.R;
import com.renvolia.framework.chromecast.AimChromecast;

/**
 * Base activity that registers with AimChromecast and adds the media route button when config key
 * app/chromecastEnabled is "true" (case-insensitive).
 */
public abstract class AimChromecastActivity extends AimFragmentActivity {

	protected boolean chromecastEnabled;

	// The play bar's button images; subclasses set their own.
	protected int playButtonResourceId = com.renvolia.framework.R.drawable.play_button;
	protected int pauseButtonResourceId = com.renvolia.framework.R.drawable.pause_button;
	protected int stopButtonResourceId = com.renvolia.framework.R.drawable.stop_button;
	protected int blankButtonResourceId = com.renvolia.framework.R.drawable.blank_button;
	// The music stream's volume, as the volume buttons last set it.
	protected int currentVolume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (app.frameworkInitialised) {
			chromecastEnabled = (app.config.hasValue("app", "chromecastEnabled") && app.config.getValue("app", "chromecastEnabled").equalsIgnoreCase("true"));

			// On create, the observer is added only if AimChromecast is initialised. onResume adds
			// it again without that check.
			if (chromecastEnabled && AimChromecast.getInstance().isInitialised()) {
				AimChromecast.getInstance().addObserver(this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (chromecastEnabled) AimChromecast.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (chromecastEnabled) AimChromecast.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (chromecastEnabled) AimChromecast.getInstance().deleteObserver(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (app.frameworkInitialised) {
			// Re-read here because the framework may have been initialised after onCreate ran.
			chromecastEnabled = (app.config.hasValue("app", "chromecastEnabled") && app.config.getValue("app", "chromecastEnabled").equalsIgnoreCase("true"));

			if (chromecastEnabled) {
				if (menu.findItem(R.id.media_route_menu_item) != null) {
					AimChromecast.getInstance().addMediaRouterButton(menu, R.id.media_route_menu_item);
				}
			}
		}

		return true;
	}

	/**
	 * The play bar's button: stops the live stream when it plays, starts it otherwise. While a cast
	 * session is connected the cast device plays, not the phone, so its playing is stopped there.
	 */
	public void onPlayStopButtonListener(View v) {
		if (AimChromecast.getInstance().isConnected() && AimChromecast.getInstance().isPlaying()) {
			AimChromecast.getInstance().stop();
		} else if (app.isPlaying()) {
			stopStreaming();
		} else {
			startStreaming();
		}
	}

	protected void startStreaming() {
		app.startStreaming();
	}

	protected void stopStreaming() {
		app.stopStreaming();
	}
}
