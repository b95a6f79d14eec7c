/*
 * Shows the premium dialog for stations, with a carousel of premium stations that starts at the
 * station the dialog was opened for. The station list comes from the app stations feed, or from
 * the all-stations feed when the app feed has none. A skip flag picks a different header text.
 * RevenueCatManager events are received only while the view exists.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

public class PremiumStationsDialogFragment extends PremiumDialogFragment {
    private static final String TAG = "PremiumStationsDialogFragment";

    private StationListItem selectedStation;
    /**
     * When true, the header shows the skips text instead of the stations text; the one-argument
     * constructor leaves it false.
     */
    private boolean skip;

    public PremiumStationsDialogFragment(StationListItem myStation) {
        app = ListenMainApplication.getInstance();
        selectedStation = myStation;
    }

    public PremiumStationsDialogFragment(StationListItem myStation, boolean skip) {
        app = ListenMainApplication.getInstance();
        selectedStation = myStation;
        this.skip = skip;
    }

    public static PremiumStationsDialogFragment newInstance(StationListItem myStation) {
        return new PremiumStationsDialogFragment(myStation);
    }

    public static PremiumStationsDialogFragment newInstance(StationListItem myStation, boolean skip) {
        return new PremiumStationsDialogFragment(myStation, skip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);
        // Black is passed here, as in the shows dialog, while the generic dialog passes white.
        setGenericInfo(getResources().getColor(R.color.black));
        List<Object> carouselItems = getCarouselItems();
        // Unlike the shows dialog, the carousel is always set up, and the start index is the
        // selected station's position in the list, or -1 if it is not there.
        setCarousel(carouselItems, carouselItems.indexOf(selectedStation));

        TextView txtHeader = rootView.findViewById(R.id.txtPremiumDialogHeader);
        PremiumInfoItem pii = app.premiumInfoFeed.getPremiumInfoItem();
        // The same layout is used for two cases: it is opened with skip true for a skip limit, and
        // with skip false for a premium station.
        String headerText = skip ? pii.premiumHeaderSkips : pii.premiumHeaderStations;
        txtHeader.setText(headerText);

        RevenueCatManager.getInstance().addEventListener(this);
        rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_stations_info")));

        TextView txt = rootView.findViewById(R.id.txtAcc);
        txt.setContentDescription(rootView.getContentDescription());
        txt.setText(rootView.getContentDescription());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RevenueCatManager.getInstance().removeEventListener(this);
    }

    /**
     * Prefers the app stations feed's premium list. Only a null or empty list falls back to the
     * all-stations feed. For example, an app feed with 0 premium stations and an all-stations feed
     * with 5 gives a carousel of those 5.
     */
    private List<Object> getCarouselItems() {
        List<Object> items;

        List<StationListItem> premiumStationsApp = app.appStationsFeed.getPremiumStations();
        List<StationListItem> premiumStations;
        if (premiumStationsApp == null || premiumStationsApp.size() == 0) {
            premiumStations = app.allStationsFeed.getPremiumStations();
        } else {
            premiumStations = premiumStationsApp;
        }
        // Copied into a List<Object> to match setCarousel's parameter type and to keep the
        // carousel from changing the feed's list.
        items = new ArrayList<>(premiumStations);
        return items;
    }

}
