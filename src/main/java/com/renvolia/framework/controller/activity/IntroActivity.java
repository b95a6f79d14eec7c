/*
 * Startup screen that shows the app version and a progress indicator, then either starts the
 * framework's initialisation or, when it is already initialised, goes straight on to the main
 * screen. Subclasses supply the config and stations locations in initConfig and decide what
 * startMainActivity does. The initialisation listener routes each resulting status to starting the
 * main screen, a network error dialog, an update download, or an error toast followed by finish.
 */
package com.renvolia.framework.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.Utils;

import org.json.JSONObject;

public class IntroActivity extends AimFragmentActivity {
	
	protected Bundle extras;
	protected String stationsUrl;
	protected String configUrl;
	protected int stationsResId;
	protected int configResId;
	protected String appName = "";
	/**
	 * Passed to initFramework; set it from initConfig, since onCreate reads it only after that
	 * hook.
	 */
	protected boolean prioritiseCacheOnFrameworkInit;
	
	private ProgressBar prgLoading;
	
	protected void setPrioritiseCacheOnFrameworkInit(boolean enable) {
		prioritiseCacheOnFrameworkInit = enable;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		if (!this.isFinishing()) {
			Intent intent = getIntent();
			if (intent != null) extras = intent.getExtras();

			// allow additional config before setting the view
			initConfig();
			
			// The layout is set only after initConfig, so subclasses can configure before any view
			// exists.
			setContentView(R.layout.activity_intro);
			
			// Failures finding or updating these views are swallowed, so a layout without them
			// still reaches initialisation.
			try {
				// Display version
				TextView txtVersion = (TextView)findViewById(R.id.txtVersion);
				txtVersion.setText("v" + Utils.getVersionName(getApplicationContext(), getClass()));

				prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
				prgLoading.setVisibility(View.VISIBLE);

				ViewFlipper flipper = (ViewFlipper)findViewById(R.id.flipperList);
				flipper.showNext();
			} catch (NoSuchFieldError e) {
			} catch (Exception e) {
			}

			try {
				if (!app.frameworkInitialised) {
					// Both locations must be set before initFramework, which reports back through
					// frameworkInitialisedListener.
					setConfigLocation();
					setStationsLocation();
					app.initFramework(frameworkInitialisedListener, prioritiseCacheOnFrameworkInit);
				}
				else {
					onFrameworkAlreadyInitialised();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any exception while starting initialisation closes the screen.
				finish();
			}
		}
	}
	
	protected void setStationsLocation() {
		app.setStationsLocation(stationsUrl, stationsResId);
	}
	
	protected void setConfigLocation() {
		app.setConfigLocation(configUrl, configResId);
	}
	
	protected void onFrameworkAlreadyInitialised() {
		// The intro finishes right after starting the main screen, so it is not left behind it.
		startMainActivity(true);
		finish();
	}
	
	private MainApplication.FrameworkInitialisedListener frameworkInitialisedListener = new MainApplication.FrameworkInitialisedListener() {
		@Override
		public void onFrameworkInitialised(MainApplication.InitStatus status, Object data) {
			switch (status) {
				case STATUS_INITIALISED:
	                startMainActivity(false);
					break;
				case STATUS_NO_NETWORK:
					showNetworkErrorDialog();
					break;
				case STATUS_OTA_UPDATE_AVAILABLE:
					downloadUpdatedApk((JSONObject)data);
					break;
				case STATUS_UNEXPECTED_ERROR:
					try {
						// The toast is posted to the UI thread, and finish runs straight after
						// posting without waiting for it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(IntroActivity.this, R.string.error_during_startup, Toast.LENGTH_SHORT).show();
								} catch (Exception ignore) {}
							}
						});
					} catch (Exception ignore) {}

					finish();
					break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		frameworkInitialisedListener = null;
	}
	
	/**
	 * Empty hooks that subclasses override to start their main screen and to set locations before
	 * the layout is inflated.
	 */
	protected void startMainActivity(boolean alreadyInitialised) { }
	
	protected void initConfig() { }
}
