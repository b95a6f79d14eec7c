/*
 * Shows the full list of subscribed shows in a vertical RecyclerView, where a row can be swiped to
 * delete, sorted through a dialog, or tapped to open that show's episodes. onCreateView builds the
 * adapter, fills it from SubscriptionsAllPageManager and registers with SubscriptionsManager, and
 * onDestroyView unregisters again. Subscription changes, a sort choice and onResume all end the
 * same way: the page manager's item list is resubmitted to the adapter.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.adapter.SubscriptionsAllAdapter;
import com.bratebex.listen.controller.adapter.SubscriptionsSwipeToDeleteCallback;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsAllPageManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.renvolia.framework.utils.Log;

import java.util.Observable;
import java.util.Observer;

public class SubscriptionsAllFragment extends ListenFragment implements Observer, SubscriptionsManager.SubscriptionsListener, SubscriptionsSortDialogFragment.SubscriptionsSortDialogListener {

    /**
     * Set at the end of onCreateView and reset to null in onDestroyView, so getInstance returns
     * null whenever no view of this fragment exists.
     */
    private static SubscriptionsAllFragment instance;

    public static SubscriptionsAllFragment newInstance() {
        SubscriptionsAllFragment frag = new SubscriptionsAllFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    public static SubscriptionsAllFragment getInstance() {
        return instance;
    }

    /**
     * Holds the sort chosen through onSortClick and produces every list handed to the adapter in
     * this class.
     */
    private SubscriptionsAllPageManager subscriptionsAllPageManager = new SubscriptionsAllPageManager();

    private RecyclerView recItems;

    private SubscriptionsAllAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions_all, container, false);

        // Announces the localized page title to accessibility services as soon as the view is
        // built.
        app.sendAccessibilityEvent(app.getLanguageString("show_subscriptions"));

        final ImageButton btnClose = ((ImageButton) rootView.findViewById(R.id.btnClose));
        btnClose.setOnClickListener(onCloseButtonListener);

        btnClose.setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        updateToolbarText(app.getLanguageString("show_subscriptions"));

        adapter = new SubscriptionsAllAdapter();
        adapter.setShowButtonListener(onShowButtonListener);
        adapter.setSortButtonListener(onSortButtonListener);

        final LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(RecyclerView.VERTICAL);

        recItems.setHasFixedSize(false);

        recItems.setLayoutManager(llm);
        // The swipe callback is given the same adapter that is set on recItems below, so swipe
        // gestures act on the rows this adapter shows.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SubscriptionsSwipeToDeleteCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recItems);

        recItems.setAdapter(adapter);

        // Fills the list once at creation; later changes arrive through subscriptionsUpdated,
        // onSortClick and onResume.
        adapter.submitList(subscriptionsAllPageManager.getItems());

        // Registered here and removed in onDestroyView, so subscription callbacks reach this
        // fragment only while its view exists.
        SubscriptionsManager.getInstance().addListener(this);

        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SubscriptionsManager.getInstance().removeListener(this);

        instance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * observer(s) methods
     */

    @Override
    public void update(Observable o, Object arg) {
    }

    /*
     * life methods
     */

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resubmits the current list on every resume, even when no subscription callback arrived
        // while the fragment was paused.
        refresh();
    }

    /*
     * click listeners
     */

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            closeFragment();
        }
    };

    public View.OnClickListener onSortButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new dialog is built on each click, with this fragment as its listener so the
            // chosen sort comes back through onSortClick.
            SubscriptionsSortDialogFragment frag = new SubscriptionsSortDialogFragment();
            frag.setSubscriptionsSortDialogListener(SubscriptionsAllFragment.this);
            frag.setTitle(app.getLanguageString("sort_title"));
            frag.setNewActivity(app.getLanguageString("sort_activity"));
            frag.setAZ(app.getLanguageString("sort_az"));

            // The localized title string also serves as the fragment tag.
            frag.show(getChildFragmentManager(), app.getLanguageString("sort_title"));
        }
    };

    public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Relies on the clicked view's tag holding a ShowItem; any other tag type makes this
            // cast throw ClassCastException.
            final ShowItem showItem = (ShowItem) v.getTag();

            final AudiblesFragment frag = AudiblesFragment.newInstance();
            frag.setAnimEnabled(false);
            frag.setShow(showItem);

            addFragmentOnTopWithFade(frag, false);
        }
    };

    /*
     * subscriptions listener
     */

    @Override
    public void subscriptionsUpdated() {
        adapter.submitList(subscriptionsAllPageManager.getItems());
    }

    @Override
    public void subscriptionsFilterUpdated() {
        // do nothing
    }

    @Override
    public void onSortClick(Sort sort) {
        // The sort is stored first so that the following getItems call sees it.
        subscriptionsAllPageManager.setCurrentSort(sort);
        adapter.submitList(subscriptionsAllPageManager.getItems());
    }

    /*
     * other methods
     */

    private void refresh() {
        subscriptionsUpdated();
    }

    public void scrollToTop() {
        Log.d("SCR scrollToTop()");
    }

}
