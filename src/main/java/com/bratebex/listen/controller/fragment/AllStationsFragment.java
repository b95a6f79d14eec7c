/*
 * Shows the full station list by reusing the page manager, adapter and feed handling inherited
 * from MoreStationsFragment, filled from allStationsFeed instead. onCreateView wires the close
 * button, shows a refresh spinner with swiping disabled, binds the adapter and then calls
 * startFeed. Tapping a row resolves the item to its root station by name and switches playback
 * using the item's brand code. It then records the item as the current station, refreshes the home
 * aggregator and closes the fragment.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.adapter.MoreStationsAdapter;
import com.bratebex.listen.model.StationListItem;

import java.util.Observer;

public class AllStationsFragment extends MoreStationsFragment implements Observer {

    public static AllStationsFragment newInstance () {
        AllStationsFragment fragment = new AllStationsFragment();
        Bundle args = new Bundle();
        // The arguments are an empty Bundle, and nothing is read from them in this class.
        fragment.setArguments(args);
        return fragment;
    }

    public AllStationsFragment () {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.renvolia.framework.utils.Log.d("STA onCreateView() ALL");
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_more_stations, container, false);

        app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

        ((ImageButton) rootView.findViewById(R.id.btnClose)).setOnClickListener(onCloseButtonListener);
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
        // No refresh here
        swpItems.setEnabled(false);
        // Posted to the view's message queue, so the spinner is switched on after the current
        // setup finishes; swiping is disabled, so only code can turn the spinner off.
        swpItems.post(new Runnable() {
            @Override
            public void run() {
                swpItems.setRefreshing(true);
            }
        });

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        // Use same Page Manager and Adapter as more stations for a slight different type of stations
        moreStationsPageManager.updateItems(allStationsFeed);

        // The adapter takes the page manager's item list after updateItems has loaded
        // allStationsFeed into it, so these two steps must stay in this order.
        moreStationsAdapter = new MoreStationsAdapter(moreStationsPageManager.getItems());
        moreStationsAdapter.setStationButtonListener(onStationButtonListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(moreStationsAdapter);

        updateToolbarText(app.getLanguageString("more_stations_header"));

        // startFeed runs last, after the adapter and layout manager are attached.
        startFeed();
        return rootView;
    }

    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d ("IMD", "STA onStationButtonListener() ALL");

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Each row's tag is the StationListItem it shows. Its name finds the root station in
            // initFeed, and its brand code is passed on to changeStation.
            StationListItem station = (StationListItem)v.getTag();
            com.renvolia.framework.utils.Log.d("STA station: " + station.toString());
            com.renvolia.framework.utils.Log.d("STA stationName: " + station.stationName);
            changeStation(app.initFeed.getRootStationByName(station.stationName), false, station.getBrandCode());
            // Besides changeStation, the tapped item is stored on currentStationFeed and as the
            // app's current station info before the home aggregator is refreshed and the fragment
            // closes.
            app.currentStationFeed.setStationListItem(station);
            app.setCurrentStationInfo(station);
            HomeAggregatorFragment.getInstance().refresh();
            closeFragment();
        }
    };
}
