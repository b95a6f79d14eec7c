/*
 * Shows the premium dialog for shows, with a carousel of the app's premium shows that starts at
 * the show the dialog was opened for. The carousel list is a copy of the shows feed's premium
 * list, and the header text comes from the premium info feed. RevenueCatManager events are
 * received only between onCreateView and onDestroyView.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;

import java.util.ArrayList;
import java.util.List;

public class PremiumShowsDialogFragment extends PremiumDialogFragment {
    private static final String TAG = "PremiumShowsDialogFragment";

    private ShowItem selectedShow;

    /**
     * The show is kept only in this field; onCreateView uses it to find the carousel's starting
     * position.
     */
    public PremiumShowsDialogFragment(ShowItem show) {
        app = ListenMainApplication.getInstance();
        selectedShow = show;
    }

    public static PremiumShowsDialogFragment newInstance(ShowItem show) {
        return new PremiumShowsDialogFragment(show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);
        // Black is passed here, while the generic dialog passes white, to suit this layout.
        setGenericInfo(getResources().getColor(R.color.black));
        List<Object> carouselItems = getCarouselItems();
        // The carousel is drawn only when the premium list has entries; an empty list hides it
        // instead. For example, with three premium shows and the selected show second, setCarousel
        // gets the list and index 1.
        if (carouselItems != null && carouselItems.size() > 0 && carouselItems.size() > carouselItems.indexOf(selectedShow)) {
            setCarousel(carouselItems, carouselItems.indexOf(selectedShow));
        } else {
            hideCarousel();
        }

        TextView txtHeader = rootView.findViewById(R.id.txtPremiumDialogHeader);
        // The header uses the shows text from the premium info item, unlike the stations dialog,
        // which can switch between two headers.
        txtHeader.setText(app.premiumInfoFeed.getPremiumInfoItem().premiumHeaderShows);

        RevenueCatManager.getInstance().addEventListener(this);
        rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_shows_info")));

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
     * Copies the feed's premium shows into a new List<Object>, which matches setCarousel's
     * parameter type, so changes to the carousel list do not touch the feed's list.
     */
    private List<Object> getCarouselItems() {
        List<Object> items;

        List<ShowItem> premiumShows = app.showsFeed.getPremiumShows();
        items = new ArrayList<>(premiumShows);
        return items;
    }

}
