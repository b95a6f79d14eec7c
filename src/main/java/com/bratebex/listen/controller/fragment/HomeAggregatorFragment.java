package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratebex.listen.controller.adapter.HomeAdapter;
import com.bratebex.listen.model.HomeAggregatorPageManager;

/**
 * The home tab of the aggregator app: HomeFragment's screen and listeners over the aggregator's
 * page (featured stations, podcasts) from HomeAggregatorPageManager.
 */
public class HomeAggregatorFragment extends HomeFragment {

    public static HomeAggregatorFragment newInstance() {
        HomeAggregatorFragment fragment = new HomeAggregatorFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static HomeAggregatorFragment getInstance() {
        return instance instanceof HomeAggregatorFragment ? (HomeAggregatorFragment) instance : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (recItems != null) {
            homePageManager = new HomeAggregatorPageManager();
            homePageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
            homeAdapter = newHomeAdapter(this, homePageManager.getItems());
            recItems.setAdapter(homeAdapter);
        }
        return view;
    }

    /** A HomeAdapter over items with the home screen's listeners, as HomeFragment sets them. */
    static HomeAdapter newHomeAdapter(HomeFragment fragment, java.util.ArrayList<com.bratebex.listen.model.PageItem> items) {
        HomeAdapter adapter = new HomeAdapter(items);
        adapter.setMoreStationsButtonListener(fragment.onMoreStationsButtonListener);
        adapter.setStationButtonListener(fragment.onStationButtonListener);
        adapter.setStationMoreListener(fragment.onStationMoreButtonListener);
        adapter.setMessageStationButtonListener(fragment.onMessageStationButtonListener);
        adapter.setPlaylistButtonListener(fragment.onPlaylistButtonListener);
        adapter.setPromoGenericButtonListener(fragment.onPromoGenericButtonListener);
        adapter.setPromoAudioButtonListener(fragment.onPromoAudioButtonListener);
        adapter.setPromoTopCloseButtonListener(fragment.onPromoTopCloseButtonListener);
        adapter.setPromoPremiumButtonListener(fragment.onPremiumButtonListener);
        adapter.setPromoListListener(fragment.promoListListener);
        adapter.setAudibleButtonListener(fragment.onOptionsButtonListener);
        adapter.setPlayButtonListener(fragment.onPlayButtonListener);
        adapter.setViewAllButtonListener(fragment.onViewAllButtonListener);
        adapter.setVideoEventButtonListener(fragment.onVideoEventButtonListener);
        adapter.setShowButtonListener(fragment.onShowButtonListener);
        adapter.setAdSize(fragment.getAdSize());
        adapter.setHasStableIds(true);
        return adapter;
    }
}
