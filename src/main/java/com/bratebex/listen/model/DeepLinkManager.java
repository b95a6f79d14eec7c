/*
 * Singleton that holds the deep link waiting to be handled, plus a universal link id and default
 * station and action strings. setLink turns a Uri into a DeepLink, and the URI host picks the
 * action. Callers check hasLink, read getDeepLink, and call clearLink once the link has been
 * handled.
 */
package com.bratebex.listen.model;

import android.net.Uri;

import com.renvolia.framework.utils.Log;

public class DeepLinkManager {

	private static DeepLinkManager instance;

	// Defaults
	private String defaultAction = null;
	private String defaultStation = null;

	private DeepLink link = null;

	// Host
	private static final String URI_HOST_HOME = "home";
	private static final String URI_HOST_SHOWS = "shows";
	private static final String URI_HOST_QUEUE = "queue";
	private static final String URI_HOST_MY_LIST = "mylist";
	private static final String URI_HOST_SETTINGS = "settings";
	private static final String URI_HOST_LISTEN_AGAIN = "listenagain";
	private static final String URI_HOST_BOX_SET = "boxset";
	private static final String URI_HOST_PODCAST = "podcast";
	private static final String URI_HOST_RADIO = "radio";
	private static final String URI_HOST_WEB = "web";
	private static final String URI_HOST_LOGIN = "login";
	private static final String URI_HOST_BRAND = "brand";
	private static final String URI_HOST_PREMIUM = "premium";
	private static final String URI_HOST_EVENT = "event";
	private static final String URI_HOST_ALEXA_FLOW = "alexa-flow";


	// Universal Links
	private String universalLinkId;

	// Constructor
	protected DeepLinkManager() {
	}

	public static DeepLinkManager getInstance() {
		if (instance == null) {
			instance = new DeepLinkManager();
		}
		return instance;
	}

	/**
	 * Passes the still-encoded path and query; DeepLink decodes only the query, so path segments
	 * stay percent-encoded. A null uri clears any pending link.
	 */
	public void setLink(Uri uri) {
		Log.d("LNK setLink(" + ((uri == null) ? null : uri.toString()) + ")");
		if (uri != null) {
			link = new DeepLink(getAction(uri), uri.getHost(), uri.getEncodedPath(), uri.getEncodedQuery());
		} else {
			link = null;
		}
	}

	public void clearLink() {
		Log.d("LNK clearLink()");
		link = null;
	}

	// Universal Links

	public void setUniversalLinkId(String universalLinkId) {
		Log.d("LNK setUniversalLinkId(" + universalLinkId + ")");
		this.universalLinkId = universalLinkId;
	}

	public String getUniversalLinkId() {
		Log.d("LNK getUniversalLinkId()");
		return universalLinkId;
	}

	public void setDefaultStation(String stationCode) {
		defaultStation = stationCode;
	}

	public void setDefaultAction(String action) {
		defaultAction = action;
	}

	/**
	 * A null host gives NONE. Any host not in the list gives STATION_CODE. Example: a URI with
	 * host "abc" and no path gives STATION_CODE, and DeepLink then uses "abc" as segment1 with
	 * play set.
	 */
	private DeepLinkActionType getAction(Uri uri) {
		String subpath = uri.getHost();
		if (subpath == null) {
			return DeepLinkActionType.NONE;
		}
		if (subpath.equals(URI_HOST_HOME)) {
			return DeepLinkActionType.HOME;
		}
		if (subpath.equals(URI_HOST_SHOWS)) {
			return DeepLinkActionType.SHOWS;
		}
		if (subpath.equals(URI_HOST_QUEUE)) {
			return DeepLinkActionType.QUEUE;
		}
		if (subpath.equals(URI_HOST_MY_LIST)) {
			return DeepLinkActionType.MY_LIST;
		}
		if (subpath.equals(URI_HOST_SETTINGS)) {
			return DeepLinkActionType.SETTINGS;
		}
		if (subpath.equals(URI_HOST_LISTEN_AGAIN)) {
			return DeepLinkActionType.LISTEN_AGAIN;
		}
		if (subpath.equals(URI_HOST_BOX_SET)) {
			return DeepLinkActionType.BOX_SET;
		}
		if (subpath.equals(URI_HOST_PODCAST)) {
			return DeepLinkActionType.PODCAST;
		}
		if (subpath.equals(URI_HOST_RADIO)) {
			return DeepLinkActionType.RADIO;
		}
		if (subpath.equals(URI_HOST_WEB)) {
			return DeepLinkActionType.WEB;
		}
		if (subpath.equals(URI_HOST_LOGIN)) {
			return DeepLinkActionType.LOGIN;
		}
		if (subpath.equals(URI_HOST_BRAND)) {
			return DeepLinkActionType.BRAND;
		}
		if (subpath.equals(URI_HOST_PREMIUM)) {
			return DeepLinkActionType.PREMIUM;
		}
		if (subpath.equals(URI_HOST_EVENT)) {
			return DeepLinkActionType.EVENT;
		}
		if (subpath.equals(URI_HOST_ALEXA_FLOW)) {
			return DeepLinkActionType.ALEXA_FLOW;
		}
		return DeepLinkActionType.STATION_CODE;
	}

	public DeepLink getDeepLink() {
		return link;
	}

	public boolean hasLink() {
		return (link != null);
	}

}
