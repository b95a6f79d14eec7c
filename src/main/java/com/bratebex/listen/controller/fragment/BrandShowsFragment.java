package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.adapter.ShowAdapter;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowPageManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.view.GridSpacingItemDecoration;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Observable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BrandShowsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrandShowsFragment extends ShowsFragment {

    private static final int MAX_GRID_SPAN = 2;
    private static final int SHOW_AZ_GRID_SPAN = 1;

    private SwipeRefreshLayout swpItems;
    private RecyclerView recItems;
    private ShowAdapter showAdapter;
    private ShowPageManager showPageManager = new ShowPageManager();

    public BrandShowsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BrandShowsFragment.
     */
    public static BrandShowsFragment newInstance(String stationBrandCode, ArrayList<Integer> brandStationIds) {
        BrandShowsFragment fragment = new BrandShowsFragment();

        // Pass arguments
        Bundle bundle = new Bundle();
        bundle.putString("stationBrandCode", stationBrandCode);
        bundle.putIntegerArrayList("brandStationIds", brandStationIds);

        // Set fragment arguments bundle
        fragment.setArguments(bundle);

        // Return fragment
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shows, container, false);

        // The items swipe refresh layout
        swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
        swpItems.setEnabled(false);
        // The loading spinner is shown only when no shows are cached yet; with cached shows the
        // list renders immediately.
        if (app.brandShowsFeed.getShows().size() == 0) {
            swpItems.post(new Runnable() {
                @Override
                public void run() {
                    swpItems.setRefreshing(true); // Show swipe refresh
                }
            });
        }

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        // Set up page manager
        showPageManager.updateItems(app.brandShowsFeed.getShows(), app.brandShowsFeed.getHighlightedShows());

        // Set up the adapter
        showAdapter = new ShowAdapter(showPageManager.getItems());
        showAdapter.setShowButtonListener(onShowButtonListener);
        showAdapter.setSignInButtonListener(onSignInButtonListener);
        showAdapter.setVideoEventButtonListener(onVideoEventButtonListener);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Show tiles take one column, so two sit side by side in the two-column grid; every other
        // item type spans the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Get view type
                PageItemType type = PageItemType.fromInt(showAdapter.getItemViewType(position));

                switch (type) {
                    case SHOW:
                        return SHOW_AZ_GRID_SPAN;
                    default:
                        break;
                }

                return MAX_GRID_SPAN;
            }
        });
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);

        int spacingInPixels = (int)getResources().getDimension(R.dimen.large_size);
        // Add item decoration
        recItems.addItemDecoration(new GridSpacingItemDecoration(MAX_GRID_SPAN, spacingInPixels, true));

        recItems.setAdapter(showAdapter);

        // Return the view
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed on pause and re-added on resume, so feed updates are only
        // received while the fragment is resumed.
        app.brandShowsFeed.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        app.brandShowsFeed.addObserver(this);

        // Check for user is visible hint
        if (!getUserVisibleHint()) {
            return;
        }
        com.renvolia.framework.utils.Log.d("15M onResume()");

        // The list is rebuilt when the signed-in state changed since pause, since the sign-in item
        // and show items depend on it, or when the feed has shows that may have loaded meanwhile.
        if (isLoggedInStateChangedSincePause() || app.brandShowsFeed.hasShows()) { // Refresh if signed in state changed or the feed has shows
            com.renvolia.framework.utils.Log.d("15M Refresh list");
            ArrayList<Integer> stationIds = getArguments().getIntegerArrayList("brandStationIds");
            showPageManager.updateItems(app.brandShowsFeed.getShows(), app.brandShowsFeed.getHighlightedShows());
            showAdapter.notifyDataSetChanged();
            swpItems.setRefreshing(false);
        }

        // Send page view hit
        AnalyticsManager.getInstance().sendPageView("/brand/", getArguments().getString("stationBrandCode"), "shows");
    }

    @Override
    public void update(Observable observable, Object data) {
        com.renvolia.framework.utils.Log.d("update()");

        // Only notifications from the brand shows feed trigger a refresh; other observables are
        // ignored.
        if (observable == app.brandShowsFeed) {
            com.renvolia.framework.utils.Log.d("UPD observable == brandShowsFeed");
            refresh();
        }
    }

    private void refresh() {
        com.renvolia.framework.utils.Log.d("UPD refresh()");
        // No refresh happens before the view is created; onCreateView reads the feed itself then.
        if (recItems != null) {
            // Posted to the RecyclerView so the page items and adapter notification happen on the
            // UI thread, whatever thread the feed notified from.
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    // Update page items
                    showPageManager.updateItems(app.brandShowsFeed.getShows(), app.brandShowsFeed.getHighlightedShows());
                    showAdapter.notifyDataSetChanged();
                    swpItems.setRefreshing(false);
                }
            });
        }
    }
}
