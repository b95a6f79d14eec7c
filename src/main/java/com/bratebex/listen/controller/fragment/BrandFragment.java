package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratebex.listen.model.BrandPageManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;

import java.util.ArrayList;
import java.util.Observable;

/**
 * One brand's page in the aggregator app: its stations, premium promo, shows button and blocks
 * (BrandPageManager), with the home screen's listeners; it loads the brand's shows.
 */
public class BrandFragment extends HomeFragment {

    private String brandCode;

    public static BrandFragment newInstance(String brandCode) {
        BrandFragment fragment = new BrandFragment();
        Bundle args = new Bundle();
        args.putString("brandCode", brandCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        brandCode = getArguments() != null ? getArguments().getString("brandCode") : null;
        // the home page under this one stays the home fragment others reach
        HomeFragment home = instance;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        instance = home;
        if (recItems != null) {
            homePageManager = new BrandPageManager();
            updateBrandItems();
            homeAdapter = HomeAggregatorFragment.newHomeAdapter(this, homePageManager.getItems());
            homeAdapter.setShowButtonListener(onBrandShowButtonListener);
            recItems.setAdapter(homeAdapter);
        }
        // the brand's shows, which its shows button and BrandShowsFragment read
        app.brandShowsFeed.stopFeed();
        app.brandShowsFeed.setUrl(APIManager.getBrandShowsUrl(brandCode));
        app.brandShowsFeed.startFeed();
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == app.brandShowsFeed) refresh();
        else super.update(observable, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        app.brandShowsFeed.deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        HomeFragment home = instance;
        super.onDestroy();
        instance = home;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.brandShowsFeed.deleteObserver(this);
        app.brandShowsFeed.addObserver(this);
        AnalyticsManager.getInstance().sendPageView("/brand/", brandCode, "home");
    }

    @Override
    public void refresh() {
        if (recItems == null) return;
        recItems.post(new Runnable() {
            @Override
            public void run() {
                updateBrandItems();
                homeAdapter.notifyDataSetChanged(true);
            }
        });
    }

    private ArrayList<StationListItem> getBrandStations() {
        ArrayList<StationListItem> stations = app.appStationsFeed.getStationsByBrand(brandCode);
        return stations != null ? stations : new ArrayList<StationListItem>();
    }

    private void updateBrandItems() {
        ArrayList<StationListItem> stations = getBrandStations();
        int selectedStationId = stations.size() > 0 ? stations.get(0).stationId : 0;
        homePageManager.updateItems(stations, app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks(), app.getCurrentBrandName(), selectedStationId);
    }

    /** The brand's shows button opens its shows; show rows open as on the home screen. */
    private final View.OnClickListener onBrandShowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageItem pageItem = (PageItem) v.getTag();
            if (pageItem != null && pageItem.type == PageItemType.SHOWS) {
                ArrayList<Integer> stationIds = new ArrayList<>();
                for (StationListItem station : getBrandStations()) {
                    stationIds.add(station.stationId);
                }
                addFragmentOnTopWithFade(BrandShowsFragment.newInstance(brandCode, stationIds), false);
            } else {
                onShowButtonListener.onClick(v);
            }
        }
    };
}
