package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.model.okhttp3.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.Headers;

/**
 * The app's init document (XML): its settings, sign-in incentive, ad call, the signed-in user and
 * the app's stations, each a station element whose location elements are its splits. Login and
 * register post to it too: the token they answer with is kept, and every load sends the kept token
 * so the server knows the user. Observers get this feed once parsed, or the exception.
 */
public class InitFeed extends Feed {

	private static final String TAG = "InitFeed";

	public ArrayList<StationItem> stationItems = new ArrayList<>();
	public boolean dataParsed = false;
	public boolean error = false;
	public String toastMessage;
	public HashMap<String, String> adCallItem;
	public SettingsItem settingsItem;
	public PremiumStatusFeed premiumStatusFeed = new PremiumStatusFeed();

	private SignInIncentiveItem signInIncentiveItem;
	private String userId;
	private boolean userLoggedIn = false;

	public static class SettingsItem {
		public String appLanguage;
		public String appRateMeTitle;
		public String appRateMeMessage;
		public String appRateMeYes;
		public String appRateMeNo;
		public String appRateMeLater;
		public boolean autoplay = true;
		public String deeplink;
		public boolean shouldNag = false;
	}

	@Override
	public void startFeed() {
		String authToken = ListenMainApplication.getInstance().getAuthorizationToken();
		if (authToken != null) {
			replaceHeader("Authorization", authToken);
		} else {
			removeHeader("Authorization");
		}
		super.startFeed();
	}

	@Override
	public void handleHeaders(Headers headers) {
		String auth = headers.get("X-Authorization");
		if (auth != null) {
			long authExp = 0;
			try {
				authExp = Long.parseLong(headers.get("X-Authorization-Expiry"));
			} catch (Exception e) {
				// no expiry given
			}
			ListenMainApplication.getInstance().setAuthorizationInfo(auth, headers.get("X-Warning"), authExp);
		}
	}

	@Override
	public void parseData(InputStream in) {
		final ArrayList<StationItem> stations = new ArrayList<>();
		final SettingsItem[] settings = {null};
		final SignInIncentiveItem[] incentive = {null};
		final HashMap<String, String>[] adCall = new HashMap[]{null};
		final String[] user = {null, null, null};
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				private StationItem station;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					switch (qName) {
						case "init":
							user[2] = attributes.getValue("message");
							break;
						case "error":
							user[2] = attributes.getValue("message");
							user[1] = "error";
							break;
						case "station":
							station = new StationItem();
							station.add(attributes);
							stations.add(station);
							break;
						case "location":
							if (station != null) station.add(attributes);
							break;
						case "settings":
							settings[0] = parseSettings(attributes);
							break;
						case "signInIncentive":
							incentive[0] = parseSignInIncentive(attributes);
							break;
						case "adCall":
							adCall[0] = new HashMap<>();
							for (int i = 0; i < attributes.getLength(); i++) {
								adCall[0].put(attributes.getQName(i), attributes.getValue(i));
							}
							break;
						case "user":
							user[0] = attributes.getValue("id");
							if (user[1] == null) user[1] = "true".equals(attributes.getValue("loggedIn")) ? "in" : null;
							break;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if ("station".equals(qName)) station = null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "parseData: " + e);
			error = true;
			dataParsed = false;
			setChanged();
			notifyObservers(e);
			return;
		}
		error = "error".equals(user[1]);
		toastMessage = user[2];
		if (!error) {
			stationItems = stations;
			settingsItem = settings[0];
			signInIncentiveItem = incentive[0];
			adCallItem = adCall[0];
			userId = user[0];
			userLoggedIn = "in".equals(user[1]) && user[0] != null;
		}
		dataParsed = true;
		setChanged();
		notifyObservers(this);
	}

	private static SettingsItem parseSettings(Attributes attributes) {
		SettingsItem item = new SettingsItem();
		item.appLanguage = attributes.getValue("appLanguage");
		item.appRateMeTitle = attributes.getValue("appRateMeTitle");
		item.appRateMeMessage = attributes.getValue("appRateMeMessage");
		item.appRateMeYes = attributes.getValue("appRateMeYes");
		item.appRateMeNo = attributes.getValue("appRateMeNo");
		item.appRateMeLater = attributes.getValue("appRateMeLater");
		item.autoplay = !"false".equals(attributes.getValue("autoplay"));
		item.deeplink = attributes.getValue("deeplink");
		item.shouldNag = "true".equals(attributes.getValue("shouldNag"));
		return item;
	}

	private static SignInIncentiveItem parseSignInIncentive(Attributes attributes) {
		SignInIncentiveItem item = new SignInIncentiveItem();
		item.signInIncentiveBenefit1 = attributes.getValue("signInIncentiveBenefit1");
		item.signInIncentiveBenefit2 = attributes.getValue("signInIncentiveBenefit2");
		item.signInIncentiveBenefit3 = attributes.getValue("signInIncentiveBenefit3");
		item.signInIncentiveWebUrl = attributes.getValue("signInIncentiveWebUrl");
		item.signInIncentiveTotalSkips = attributes.getValue("signInIncentiveTotalSkips");
		item.signInIncentiveMobileImage = attributes.getValue("signInIncentiveMobileImage");
		item.signInIncentiveTabletImage = attributes.getValue("signInIncentiveTabletImage");
		return item;
	}

	// ---------------------------------------------------------------------------------------------
	// Stations
	// ---------------------------------------------------------------------------------------------

	public ArrayList<StationItem> getStations() {
		return stationItems;
	}

	public StationItem getStation(int idx) {
		return idx >= 0 && idx < stationItems.size() ? stationItems.get(idx) : null;
	}

	/**
	 * The station with this id; a split's id gives its station set to that split.
	 */
	public StationItem getStation(String stationId) {
		if (stationId == null) return null;
		StationItem station = getRootStation(stationId);
		if (station != null) return station;
		station = getRootStationForSplit(stationId);
		if (station != null) station.setCurrentStation(stationId);
		return station;
	}

	public StationItem getRootStation(String rootId) {
		if (rootId == null) return null;
		for (StationItem station : stationItems) {
			if (rootId.equals(station.getRootAttribute("id"))) return station;
		}
		return null;
	}

	public StationItem getRootStationByName(String name) {
		if (name == null) return null;
		for (StationItem station : stationItems) {
			if (name.equalsIgnoreCase(station.getRootAttribute("name"))) return station;
		}
		return null;
	}

	/**
	 * The station that holds the split with this id.
	 */
	public StationItem getRootStationForSplit(String splitId) {
		if (splitId == null) return null;
		for (StationItem station : stationItems) {
			for (int i = 1; i < station.getStations().size(); i++) {
				if (splitId.equals(station.getStations().get(i).get("id"))) return station;
			}
		}
		return null;
	}

	public boolean containsStation(String stationId) {
		return getRootStation(stationId) != null || getRootStationForSplit(stationId) != null;
	}

	/**
	 * The app's brand: its first station's.
	 */
	public String getBrandCode() {
		return stationItems.isEmpty() ? null : stationItems.get(0).getRootAttribute("brand");
	}

	public boolean hasSignInIncentiveItem() {
		return signInIncentiveItem != null;
	}

	public SignInIncentiveItem getSignInIncentiveItem() {
		return signInIncentiveItem;
	}

	// ---------------------------------------------------------------------------------------------
	// User
	// ---------------------------------------------------------------------------------------------

	public boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The server's premium state for the signed-in user, once loaded.
	 */
	public PremiumStatusItem getUserPremiumStatus() {
		return premiumStatusFeed.getPremiumStatusItem();
	}

	public void startPremiumStatusFeed(Observer observer) {
		premiumStatusFeed.stopFeed();
		if (observer != null) premiumStatusFeed.addObserver(observer);
		premiumStatusFeed.setUrl(APIManager.getPremiumStatusUrl());
		premiumStatusFeed.setMaxLoadErrors(1);
		premiumStatusFeed.startFeed();
	}
}
