/*
 * Decides, once per app start, whether to show an Alexa linking promotion and whether it should be
 * the large or the small variant. It keeps its countdown, display count and flags in app.settings
 * so they survive restarts. showDialog runs a chain of gates and only calls checkFrequency when
 * all of them pass; checkFrequency then uses up one start from the saved countdown. onNoAlexa and
 * setAlexaEnabled write flags that make later showDialog calls return NONE.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.renvolia.framework.utils.Utils;

public class AlexaPromotionManager {

	private static final String TAG = "AlexaPromotionManager";

	/**
	 * Result of showDialog: BIG_SIZE for the first display, SMALL_SIZE for later ones, NONE when
	 * nothing should be shown.
	 */
	public enum PromotionType {
		BIG_SIZE,
		SMALL_SIZE,
		NONE
	}

	private static final String SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY = "settings_alexa_starts_until_next_display";
	private static final String SETTINGS_ALEXA_DIALOG_SHOWN = "settings_alexa_dialog_shown";
	private static final String SETTINGS_ALEXA_DISPLAY_COUNT = "settings_alexa_display_count";
	private static final String SETTINGS_ALEXA_HAS_BEEN_ENABLED = "settings_alexa_has_been_enabled";
	private static final String SETTINGS_ALEXA_DONT_SHOW_DIALOG = "settings_alexa_dont_show_dialog";
	/**
	 * With these values the first display comes on the 8th counted start, later ones every 20th
	 * counted start, and there are at most six displays in total.
	 */
	private static final int DEFAULT_MAX_DISPLAY_COUNT = 6;
	private static final int DEFAULT_STARTS_UNTIL_FIRST_DISPLAY = 8;
	private static final int DEFAULT_STARTS_UNTIL_NEXT_DISPLAY = 20;

	protected ListenMainApplication app = ListenMainApplication.getInstance();

	private static AlexaPromotionManager instance = null;

	/**
	 * Created lazily on first use, so every caller shares one instance.
	 */
	public static AlexaPromotionManager getInstance() {
		if (instance == null) instance = new AlexaPromotionManager();
		return instance;
	}

	private AlexaPromotionManager() {}

	public void init() {
		Log.d(TAG, "init()");

	}

	public PromotionType showDialog() {
		Log.d(TAG, "showDialog()");
		// A failed gate below only logs and leaves NONE. Starts on mobile data, after opt-out or
		// after linking never reach checkFrequency, so they do not move the countdown.
		PromotionType type = PromotionType.NONE;

		// Only consider if alexaAccountLinkingEnabled is returned within globalConfig
		if (app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled") != null && app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled").equals("true")) {

			// Only consider if the user hasn't asked not to see the dialog again
			if (!isDontShowDialog()) {
				Log.d(TAG, "User has not asked not to see the dialog again");

				// Only consider if the device is on Wifi
				if (Utils.isNetworkConnected(app) && !Utils.isConnectedMobile(app)) {
					Log.d(TAG, "Device is on Wifi");

					// Only consider if the app has not already been linked
					if (AlexaAccountManager.getInstance().status != 0) {
						if (!hasAlexaBeenEnabled()) {
							Log.d(TAG, "The app has not already been linked. Now check the display frequency");

							// Only consider if the display frequency is correct
							type = checkFrequency();

						} else {
							Log.d(TAG, "The app has already been linked [do not show dialog]");
						}
					} else {
						Log.d(TAG, "The app is linked [do not show dialog]");
					}

				} else {
					Log.d(TAG, "Device is not on Wifi [do not show dialog]");
				}
			} else {
				Log.d(TAG, "User has asked not to see the dialog again [do not show dialog]");
			}
		} else {
			Log.d(TAG, "Alexa linking is not enabled for this territory [do not show dialog]");
		}
		
		Log.d(TAG, "type: " + type.name());
		return type;
	}


	/****
	 * Check frequency
     */
	public PromotionType checkFrequency() {
		Log.d(TAG, "checkFrequency()");

		// Call this once per counted start. getStartsUntilNextDisplay decrements and saves on
		// every call, so an extra call skips a start.
		PromotionType type = PromotionType.NONE;
		boolean isPremiumUser = app.isUserPremium();
		int startsUntilNextDisplay = getStartsUntilNextDisplay();

		Log.d(TAG, "isPremiumUser: " + isPremiumUser);
		Log.d(TAG, "startsUntilNextDisplay: " + startsUntilNextDisplay);
		Log.d(TAG, "displayCount: " + getDisplayCount());

		// Example from fresh settings: calls return 7, 6 … 1, then 0 on the 8th, giving BIG_SIZE.
		// The next 0 comes 20 calls later and gives SMALL_SIZE, until the count reaches 6.
		if (startsUntilNextDisplay == 0 && getDisplayCount() < DEFAULT_MAX_DISPLAY_COUNT) {
			if (hasDialogBeenShown()) {
				type = PromotionType.SMALL_SIZE;
			} else {
				type = PromotionType.BIG_SIZE;
			}

			// Marks the first display as done, so later displays are SMALL_SIZE, and raises the
			// count checked above.
			setDialogShown();
		}

		return type;
	}

	/**
	 * Only logs; the countdown keeps running, so the dialog can come back after the next cycle.
	 */
	public void onRemind() {
		Log.d(TAG, "onRemind()");
	}

	/**
	 * Nothing here clears this flag, so showDialog returns NONE from now on.
	 */
	public void onNoAlexa() {
		Log.d(TAG, "onNoAlexa()");
		setDontShowDialog();
	}

	/**
	 * Only logs; linking is recorded separately through setAlexaEnabled.
	 */
	public void onLink() {
		Log.d(TAG, "onLink()");
	}


	/****
	 * Get / set 'Starts until next display'
	 */
	public int getStartsUntilNextDisplay() {
		// With no saved value the countdown starts at 8, so the first call returns 7.
		int startsUntilNextDisplay = DEFAULT_STARTS_UNTIL_FIRST_DISPLAY;
		if (app.settings.contains(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY)) startsUntilNextDisplay = app.settings.getInt(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY);

		startsUntilNextDisplay--;

		// At zero or below the stored value resets to 20, but the decremented value is still
		// returned, so a caller sees 0 once per cycle. A stored 0 returns -1, which never triggers
		// a display.
		if (startsUntilNextDisplay > 0) {
			app.settings.set(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY, startsUntilNextDisplay);
		} else {
			app.settings.set(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY, DEFAULT_STARTS_UNTIL_NEXT_DISPLAY);
		}
		app.settings.save();

		return startsUntilNextDisplay;
	}

	/**
	 * Stores the raw value; the next getStartsUntilNextDisplay returns it minus one, so storing 1
	 * makes the next counted start eligible.
	 */
	public void setStartsUntilNextDisplay(int startsUntilNextDisplay) {
		Log.d(TAG, "setStartsUntilNextDisplay()");
		Log.d(TAG, "startsUntilNextDisplay: " + startsUntilNextDisplay);
		app.settings.set(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY, startsUntilNextDisplay);
		app.settings.save();
	}


	/****
	 * Get / set 'dialog shown'
	 * Also increase the display count
	 */
	public void setDialogShown() {
		Log.d(TAG, "setDialogShown()");
		app.settings.set(SETTINGS_ALEXA_DIALOG_SHOWN, true);
		int displayCount = 0;
		if (app.settings.contains(SETTINGS_ALEXA_DISPLAY_COUNT)) displayCount = app.settings.getInt(SETTINGS_ALEXA_DISPLAY_COUNT);
		displayCount++;
		Log.d(TAG, "displayCount: " + displayCount);
		app.settings.set(SETTINGS_ALEXA_DISPLAY_COUNT, displayCount);
		app.settings.save();
	}

	public int getDisplayCount() {
		int displayCount = 0;
		if (app.settings.contains(SETTINGS_ALEXA_DISPLAY_COUNT)) displayCount = app.settings.getInt(SETTINGS_ALEXA_DISPLAY_COUNT);
		return displayCount;
	}

	public boolean hasDialogBeenShown() {
		Log.d(TAG, "hasDialogBeenShown: " + app.settings.getBoolean(SETTINGS_ALEXA_DIALOG_SHOWN));
		return app.settings.getBoolean(SETTINGS_ALEXA_DIALOG_SHOWN);
	}


	/****
	 * Get / set 'Alexa enabled'
	 */
	public void setAlexaEnabled() {
		Log.d(TAG, "setAlexaEnabled()");
		app.settings.set(SETTINGS_ALEXA_HAS_BEEN_ENABLED, true);
		app.settings.save();
	}

	public boolean hasAlexaBeenEnabled() {
		Log.d(TAG, "hasAlexaBeenEnabled: " + app.settings.getBoolean(SETTINGS_ALEXA_HAS_BEEN_ENABLED));
		Log.d(TAG, "hasAlexaBeenEnabledShepherd: " + WelredorManager.getInstance().isAlexaLinked());
		// True if either the local flag or WelredorManager reports a linked account. Setting the
		// local flag alone is enough to suppress the dialog.
		return app.settings.getBoolean(SETTINGS_ALEXA_HAS_BEEN_ENABLED) || WelredorManager.getInstance().isAlexaLinked();
	}


	/****
	 * Get / set 'Dont show dialog'
	 * This is set when the user 'doesn't have Alexa'
	 */
	public void setDontShowDialog() {
		Log.d(TAG, "setDontShowDialog()");
		app.settings.set(SETTINGS_ALEXA_DONT_SHOW_DIALOG, true);
		app.settings.save();
	}

	public boolean isDontShowDialog() {
		Log.d(TAG, "isDontShowDialog: " + app.settings.getBoolean(SETTINGS_ALEXA_DONT_SHOW_DIALOG));
		return app.settings.getBoolean(SETTINGS_ALEXA_DONT_SHOW_DIALOG);
	}
}
