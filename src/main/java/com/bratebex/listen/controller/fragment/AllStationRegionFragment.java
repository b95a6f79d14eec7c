/*
 * Lists the regional variants of one station and switches playback to the variant the user taps.
 * In onViewCreated, the station is looked up from initFeed by the stationId argument. Its A–Z
 * locations fill the RegionStationsAdapter, and its darkened colour tints the station buttons. A
 * tap saves the choice in locationSettings, restarts streaming on the chosen variant and finishes
 * the host activity without a transition.
 */
package com.bratebex.listen.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.adapter.RegionStationsAdapter;
import com.bratebex.listen.model.StationItem;

/**
 * Filter Regional Stations for {radioName}
 */
public class AllStationRegionFragment extends ListenFragment {

    /**
     * Resolved in onViewCreated from the stationId argument and reused later by the click
     * listener.
     */
    private StationItem station;
    /**
     * Never reassigned in this class, so changeStation always receives a null brand code from
     * here.
     */
    private String stationBrandCode = null;

    private RecyclerView recItems;
    private RegionStationsAdapter regionalStationsAdapter;
    private ListenMainApplication listenApp;


    public AllStationRegionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_station_region, container, false);
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {

        listenApp = ListenMainApplication.getInstance();

        String stationId;
        Bundle arguments = getArguments();
        if (arguments != null) {
            stationId = arguments.getString("stationId");
            station = listenApp.initFeed.getStation(stationId);
        }

        recItems = view.findViewById(R.id.recAllItems);
        regionalStationsAdapter = new RegionStationsAdapter(station.getLocationsAZ());
        regionalStationsAdapter.setStationButtonListener(onStationButtonListener);
        // The station colour is a string parsed with Color.parseColor, so it must use a format
        // that method accepts, such as #RRGGBB; the parsed value is darkened before it is handed
        // to the adapter.
        regionalStationsAdapter.setStationButtonColor(darkenColor(Color.parseColor(station.getColor())));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recItems.setHasFixedSize(true);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(regionalStationsAdapter);

    }

    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each adapter row carries a regional station id as its view tag. A null tag skips the
            // switch but still closes the activity.
            String stationId = (String)v.getTag();
            if(stationId != null) {

                // The choice is saved under the root station's id attribute so it persists, and it
                // is also applied to the in-memory station.
                listenApp.locationSettings.set(station.getRootAttribute("id"), stationId);
                listenApp.locationSettings.save();
                station.setCurrentStation(stationId);

                //Start Streaming here, we are already closing Activity
                app.stopStreaming();
                // Streaming is stopped before the switch and the now-playing feed is restarted
                // after it, so the feed follows the new station.
                changeStation(station, false, stationBrandCode);
                app.startAppStationsNowPlayingFeed();
            }

            // The root view is hidden and the exit animation is set to 0, 0, so the activity
            // closes with no visible transition.
            getActivity().findViewById(R.id.root).setVisibility(View.GONE);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    };
}
