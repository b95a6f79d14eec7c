package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Utils;

import java.util.List;

/**
 * The current station: which of its streams plays (premium or free, HLS or not, high or low
 * quality), changing to another station and moving to the next or previous of the app's stations.
 */
public class StationManager {

	private static StationManager instance;

	public static StationManager getInstance() {
		if (instance == null) {
			instance = new StationManager();
		}
		return instance;
	}

	private ListenMainApplication app() {
		return ListenMainApplication.getInstance();
	}

	/**
	 * Without a current station the first of the app's stations is taken.
	 */
	public void init() {
		ListenMainApplication app = app();
		if (app.currentStation == null && app.initFeed != null && !app.initFeed.getStations().isEmpty()) {
			setCurrentStation(app.initFeed.getStation(0));
		}
	}

	public void setCurrentStation(StationItem station) {
		if (station == null) return;
		ListenMainApplication app = app();
		app.currentStation = station;
		app.setCurrentStationInfo();
		resetHlsInfo();
	}

	/**
	 * Stops what plays, makes the station current, loads its list entry and now playing, and readies
	 * its stream; it plays at once when asked to.
	 */
	public void changeStation(StationItem station, boolean startStreaming) {
		if (station == null) return;
		ListenMainApplication app = app();
		app.stopStreaming();
		setCurrentStation(station);
		// the app's feeds are there once initApp ran (a car head unit can change station before)
		if (app.nowPlayingFeed != null) {
			app.nowPlayingFeed.clearItem();
			app.updateCurrentStationBrandStations();
		}
		initStream(station.getId());
		if (startStreaming) {
			app.startStreaming();
		}
	}

	/**
	 * Readies the stream of the station with this id for the framework's player.
	 */
	public void initStream(String stationId) {
		ListenMainApplication app = app();
		StationItem station = app.initFeed != null ? app.initFeed.getStation(stationId) : null;
		if (station == null) station = app.currentStation;
		if (station == null) return;
		String hqUrl;
		String lqUrl;
		boolean premium = isPremium(station);
		if (isHls(station)) {
			hqUrl = premium ? station.getPremiumHLSHqUrl() : station.getHLSHqUrl();
			lqUrl = premium ? station.getPremiumHLSLqUrl() : station.getHLSLqUrl();
		} else {
			hqUrl = premium ? station.getPremiumHqUrl() : station.getHqUrl();
			lqUrl = premium ? station.getPremiumLqUrl() : station.getLqUrl();
		}
		app.initStream(station.getRootAttribute("name"), station.getDescription(), hqUrl, lqUrl, isHq(), true);
	}

	/**
	 * The next of the app's stations, after the last the first.
	 */
	public void next() {
		move(1);
	}

	public void previous() {
		move(-1);
	}

	private void move(int step) {
		ListenMainApplication app = app();
		if (app.initFeed == null) return;
		List<StationItem> stations = app.initFeed.getStations();
		if (stations.isEmpty()) return;
		int idx = app.currentStation != null ? stations.indexOf(app.initFeed.getRootStation(app.currentStation.getId())) : -1;
		if (idx < 0) idx = app.currentStation != null ? stations.indexOf(app.currentStation) : -1;
		int nextIdx = idx < 0 ? 0 : Math.floorMod(idx + step, stations.size());
		changeStation(stations.get(nextIdx), app.isPlaying());
	}

	/**
	 * High quality on wifi, and on mobile data when the user chose it.
	 */
	public boolean isHq() {
		ListenMainApplication app = app();
		boolean hqOnMobileData = app.settings.contains("hqOnMobileData") && app.settings.getBoolean("hqOnMobileData");
		return hqOnMobileData || Utils.isNetworkWiFiOrLan(app);
	}

	public boolean isHls() {
		return isHls(app().currentStation);
	}

	private boolean isHls(StationItem station) {
		if (station == null) return false;
		return isPremium(station) ? station.isPremiumHLS() : station.isHLS();
	}

	/**
	 * The current station plays its premium stream: it has one and the user is premium.
	 */
	public boolean isPremium() {
		return isPremium(app().currentStation);
	}

	private boolean isPremium(StationItem station) {
		return station != null && station.hasPremiumUrls() && app().isUserPremium();
	}

	/**
	 * A stream that is not HLS is always live; an HLS stream is while not paused or rewound.
	 */
	public boolean isLive() {
		return !isHls() || StationSkipManager.getInstance().isLive();
	}

	public void resetHlsInfo() {
		StationSkipManager.getInstance().setLive();
	}
}
