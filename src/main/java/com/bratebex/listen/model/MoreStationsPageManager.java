/*
 * Builds the flat row list for a page of more stations from a station list feed. First comes an
 * optional header with the radio stations related to the app's own stations, then a header with
 * all radio stations. Premium stations are left out unless the app is premium. The same list
 * object is cleared and refilled on each update, so getItems returns the live list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

public class MoreStationsPageManager {
	
	private ArrayList<PageItem> items = new ArrayList<PageItem>();
	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	public MoreStationsPageManager() {
	
	}
	
	public ArrayList<PageItem> getItems() {
		return items;
	}
	
	public void updateItems(StationListFeed stationListFeed) {
		Log.d("MOR updateItems()");
		
		// Cleared first, so an empty feed leaves the page empty with no headers at all.
		items.clear();
		
		ArrayList<StationListItem> stations = stationListFeed.getStations();
		
		if (stations.size() > 0) {
			// Aggregator apps skip the related section entirely.
			if (!app.isAggregator()) {
				// Related Stations Header
				items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_something_else_header")));
				
				Log.d("MOR app.appId: " + app.appId);
				for (StationListItem station : app.getAppStations()) {
					Log.d("MOR brandStation: " + station.stationCode);
					// App stations missing from the feed are skipped.
					StationListItem feedStation = stationListFeed.getStationListItem(station.stationCode);
					if (feedStation == null) {
						continue;
					}
					for (StationListItem relatedStation : feedStation.stationRelated) {
						if (relatedStation.stationType.equals("radio")) {
							Log.d("MOR station.stationCode: " + relatedStation.stationCode);
							StationListItem fullRelatedStation = stationListFeed.getStationListItem(relatedStation.stationCode);
							if (fullRelatedStation.isPremium()) {
								if (!app.isAppPremium()) {
									continue;
								}
							}
							PageItem pi = new PageItem(PageItemType.STATION, fullRelatedStation);
							// PageItem.equals decides duplicates, so a station related to several
							// app stations is added once.
							if (!items.contains(pi)) {
								Log.d("MOR add: " + fullRelatedStation.stationCode);
								items.add(pi);
							}
						}
					}
				}
				// Size 1 means only the header was added.
				if (items.size() == 1) {
					// No new stations. Clear the Related Stations Header
					items.clear();
				}
			}
			
			// All Other Stations Header
			items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("more_stations_all_stations_header")));
			// Not checked against the related section, so a station can appear in both sections.
			for (StationListItem station : stations) {
				if (station.stationType.equals("radio")) {
					if (station.isPremium()) {
						if (!app.isAppPremium()) {
							continue;
						}
					}
					items.add(new PageItem(PageItemType.STATION, station));
				}
			}
		}
	}

}
