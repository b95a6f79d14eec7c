/*
 * Builds the pages of the region-selection pager: two tabs, or three when APIManager reports the
 * region code "GB". getItem and getPageTitle both branch on getCount, so a page's fragment and its
 * title agree: page 1 is search with three tabs and all-stations with two. Every fragment gets the
 * station id in its arguments bundle.
 */
package com.bratebex.listen.controller.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.AllStationRegionFragment;
import com.bratebex.listen.controller.fragment.NearRegionFragment;
import com.bratebex.listen.controller.fragment.SearchRegionFragment;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.APIManager;

public class RegionPagerAdapter extends FragmentPagerAdapter {

    /**
     * Station whose id goes to every page. It must be non-null, because getItem reads its id for
     * every position.
     */
    private StationItem station;
    private ListenMainApplication listenApp;

    /**
     * Constructor of the class
     */
    public RegionPagerAdapter(FragmentManager fm, int behavior, StationItem station) {
        super(fm, behavior);
        this.station = station;
        listenApp = ListenMainApplication.getInstance();

    }

    /**
     * Returns a fragment based on selected page
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position) {

            case 0:
                fragment = new NearRegionFragment();
                break;

            case 1:
                // With three tabs, page 1 is search and all stations moves to page 2. With two
                // tabs, page 1 is all stations.
                if (getCount() == 3) {
                    fragment = new SearchRegionFragment();
                } else {
                    fragment = new AllStationRegionFragment();
                }
                break;

            case 2:
                fragment = new AllStationRegionFragment();
                break;

            default:
                // Positions past the page count fall back to an empty Fragment, which still
                // receives the station id.
                fragment = new Fragment();
        }

        Bundle args = new Bundle();
        args.putString("stationId", station.getId());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the number of pages
     */
    @Override
    public int getCount() {

        // For example, "GB" gives 3 and any other code gives 2. The call to equals needs
        // getRegionCode to return a non-null value.
        return APIManager.getRegionCode().equals("GB") ? 3 : 2;
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                return listenApp.getLanguageString("tab_near_you");

            case 1:
                return getCount() == 3 ? listenApp.getLanguageString("tab_search") : listenApp.getLanguageString("tab_all_stations");

            case 2:
                return listenApp.getLanguageString("tab_all_stations");

        }

        // Any position outside 0 to 2 gets an empty title.
        return "";
    }


}
