/*
 * Rebuilds the row list for the stations page on each call. For a non-aggregator app it first adds
 * a large title and the app's own stations. It then adds the related radio stations of those
 * stations under a "something else" header. Last comes every radio station in the feed under an
 * "all stations" header. Premium stations are left out unless the app is premium.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

public class StationsPageManager {
	private ArrayList<PageItem> items = new ArrayList<PageItem>();
	private ListenMainApplication app = ListenMainApplication.getInstance();

	public ArrayList<PageItem> getItems() {
		return items;
	}

	public void updateItems(StationListFeed feed) {
		Log.d("UNI","updateItems()");

		// The same list object is cleared and refilled, so a list obtained earlier from getItems
		// shows the new rows.
		items.clear();

		try {
			if(!app.isAggregator()) {
				items.add(new PageItem(PageItemType.TITLE_LARGE, app.getLanguageString("main_navbar_stations")));
				ArrayList<StationListItem> brandStation = app.getAppStations();
				for (StationListItem station : brandStation) {
					items.add(new PageItem(PageItemType.STATION, station));
				}
			}

			if(feed != null) {
				ArrayList<StationListItem> stations = feed.getStations();

				// With a null feed, or a feed with no stations, only the app's own section (if
				// any) is built.
				if (stations.size() > 0) {

					if(!app.isAggregator()) {
						ArrayList<PageItem> otherStations = new ArrayList<>();

						ArrayList<StationListItem> brandStations = app.getAppStations();
						for (StationListItem brandStation : brandStations) {
							Log.d("UNI", "brandStation: " + brandStation.stationCode);
							// Related stations are looked up again in the feed, so the feed's
							// entry supplies the page data; codes missing from the feed are
							// skipped.
							StationListItem brandStationListItem = feed.getStationListItem(brandStation.stationCode);
							if (brandStationListItem != null && brandStationListItem.stationRelated != null) {
								for (StationListItem relatedStation : brandStationListItem.stationRelated) {
									if (relatedStation.stationType.equals("radio")) {
										StationListItem relatedStationListItem = feed.getStationListItem(relatedStation.stationCode);
										if(relatedStationListItem == null || (relatedStationListItem.isPremium() && !app.isAppPremium())) {
											continue;
										}
										PageItem relatedPageItem = new PageItem(PageItemType.STATION, relatedStationListItem);
										// Duplicates among related stations are detected through
										// PageItem.equals.
										if (!otherStations.contains(relatedPageItem)) {
											otherStations.add(relatedPageItem);
										}
									}
								}
							}
						}

						// The header is added only when at least one related station survived the
						// filters.
						if (otherStations.size() > 0) {
							items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_something_else_header")));
							items.addAll(otherStations);
						}
					}

					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_all_stations_header")));
					for (StationListItem station : stations) {
						if (station.stationType.equals("radio") && (!station.isPremium() || app.isAppPremium())) {
							items.add(new PageItem(PageItemType.STATION, station));
						}
					}
				}
			}
		} catch (Exception e) {
			// On any exception the list keeps whatever rows were added before the failure.
			e.printStackTrace();
		}
	}
}
