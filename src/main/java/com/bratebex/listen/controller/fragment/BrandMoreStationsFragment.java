/*
 * Shows every station from allStationsFeed in a vertical list and, when a row is tapped, makes
 * that station the current one and returns to the bottom of the back stack. onCreateView first
 * loads the feed into moreStationsPageManager, builds MoreStationsAdapter over that manager's item
 * list, wires the recycler view, and only then calls startFeed(). A tap goes through
 * onStationButtonListener. That listener looks up the root station by name, passes it with the
 * item's brand code to changeStation, stores the item on the app's current station state,
 * refreshes the HomeAggregatorFragment singleton and then pops the fragment back stack.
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
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.adapter.MoreStationsAdapter;
import com.bratebex.listen.model.StationListItem;

import java.util.Observer;

public class BrandMoreStationsFragment extends MoreStationsFragment implements Observer {

    /**
     * The arguments Bundle is empty, but attaching it means getArguments() returns a Bundle rather
     * than null.
     */
    public static BrandMoreStationsFragment newInstance() {
        BrandMoreStationsFragment fragment = new BrandMoreStationsFragment();

        // Pass arguments
        Bundle bundle = new Bundle();

        // Set fragment arguments bundle
        fragment.setArguments(bundle);

        // Return fragment
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        com.renvolia.framework.utils.Log.d("STA onCreateView() BRAND");

        // Inflate layout
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_more_stations, container, false);

        app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

        // Close button
        final ImageButton btnClose = (ImageButton) rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(onCloseButtonListener);
        btnClose.setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        // The items swipe refresh layout
        swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
        // Disabling the layout turns off the pull-to-refresh gesture, so in this fragment it
        // serves only to display the loading spinner.
        swpItems.setEnabled(false);
        // setRefreshing is posted to the view's message queue so that it runs after the freshly
        // inflated layout is attached, not during inflation.
        swpItems.post(new Runnable() {
            @Override
            public void run() {
                swpItems.setRefreshing(true); // Show swipe refresh
            }
        });

        // The recycler view
        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        // Set up page manager
        moreStationsPageManager.updateItems(allStationsFeed);

        // Set up the adapter
        moreStationsAdapter = new MoreStationsAdapter(moreStationsPageManager.getItems());
        // Station rows report taps to onStationButtonListener, so each row must carry its
        // StationListItem as the view tag.
        moreStationsAdapter.setStationButtonListener(onStationButtonListener);

        // Layout manager for the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Row heights depend on their content, so the list is not declared fixed-size.
        recItems.setHasFixedSize(false); // size depends on content

        // Set the layout manager on the recycler view
        recItems.setLayoutManager(llm);
        recItems.setAdapter(moreStationsAdapter);

        updateToolbarText(app.getLanguageString("more_stations_header"));

        // startFeed() runs last, after the adapter and layout manager are already attached to
        // recItems.
        startFeed();

        // Return root view
        return rootView;
    }

    /**
     * Handles a tap on a station row; the order of steps matters because the back stack is popped
     * only after the new station has been applied.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("IMD", "STA onStationButtonListener() BRAND");

            // Vibrate for button-click
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Get station
            final StationListItem station = (StationListItem) v.getTag();
            // The tag is cast without a check, so a row whose tag is null throws here when
            // toString() is called.
            com.renvolia.framework.utils.Log.d("STA station: " + station.toString());
            com.renvolia.framework.utils.Log.d("STA stationName: " + station.stationName);

            // The station is resolved by its name among initFeed's root stations, and the brand
            // code comes from the tapped list item itself.
            BrandMoreStationsFragment.this.changeStation(app.initFeed.getRootStationByName(station.stationName), false, station.getBrandCode());

            app.currentStationFeed.setStationListItem(station);
            app.setCurrentStationInfo(station);

            // The home screen is refreshed before the pops, so it already shows the new station
            // when it comes back into view.
            HomeAggregatorFragment.getInstance().refresh();

            // Pop the back stack down to its first entry
            androidx.fragment.app.FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
            // popBackStackImmediate runs synchronously, so the count drops on each pass. For
            // example, 3 entries take two pops and leave 1. With 0 or 1 entries the loop body
            // never runs.
            while (fm.getBackStackEntryCount() > 1) {
                fm.popBackStackImmediate();
            }
        }
    };
}
