package com.bratebex.listen.utils;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.ShepherdUserFeed;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.renvolia.framework.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Joins the app to the location and audience SDK: starts it with the config's client settings,
 * passes the user's consent, linking hashes and metadata on, and reads the user's segments.
 */
public class SerendipityManager {

	private static SerendipityManager instance;

	public static SerendipityManager getInstance() {
		if (instance == null) {
			instance = new SerendipityManager();
		}
		return instance;
	}

	private ListenMainApplication app() {
		return ListenMainApplication.getInstance();
	}

	/**
	 * Starts the SDK with the config's "serendipity" client id, secret and address; without
	 * consent it stays idle.
	 */
	public void init() {
		ListenMainApplication app = app();
		if (app.globalConfigFeed == null) return;
		ClientConfiguration configuration = new ClientConfiguration(
				app.globalConfigFeed.getValue("serendipity", "clientId"),
				app.globalConfigFeed.getValue("serendipity", "clientSecret"),
				app.globalConfigFeed.getValue("serendipity", "clientApi"));
		try {
			Serendipity.with(app, configuration);
		} catch (Exception e) {
			Log.e("SerendipityManager init: " + e);
		}
	}

	/**
	 * The consent platform's answer: with the user's consent string the SDK may run and
	 * personalise ads, and starts; without one it stays off.
	 */
	public void onConsentReady(String euConsent) {
		boolean granted = euConsent != null && !euConsent.isEmpty();
		Serendipity serendipity = new Serendipity(app());
		serendipity.enableNorrilor(granted);
		serendipity.setAdPersonalisation(granted);
		init();
		updateMetadata();
	}

	public ArrayList<String> getSegments() {
		return new ArrayList<>(Arrays.asList(new Serendipity(app()).getAudiences()));
	}

	/**
	 * The signed-in user's hashes link the user's devices.
	 */
	public void setDmpInfo(ShepherdUserFeed.User user) {
		if (user == null || user.miscellaneous == null) return;
		ArrayList<String> hashes = new ArrayList<>();
		if (user.miscellaneous.hash != null) hashes.add(user.miscellaneous.hash);
		if (user.miscellaneous.saltedHash != null) hashes.add(user.miscellaneous.saltedHash);
		if (!hashes.isEmpty()) {
			new Serendipity(app()).setLinkingHashes(hashes);
		}
		updateMetadata();
	}

	/**
	 * The user's sign-in and premium state.
	 */
	public void updateMetadata() {
		ListenMainApplication app = app();
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("loggedIn", app.isUserLoggedIn());
			metadata.put("premium", app.isUserPremium());
			if (app.getUserId_2() != null) metadata.put("userId", app.getUserId_2());
			metadata.put("appId", APIManager.getBaseAppId());
		} catch (JSONException e) {
			return;
		}
		new Serendipity(app).updateMetadata(metadata);
	}
}
