/*
 * Displays the full station list on a page that is kept up to date by a polling StationListFeed.
 * onCreateView builds the list from whatever the feed already holds, shows a loading spinner, and
 * restarts the feed with the URL that matches the app mode. The fragment observes the feed only
 * while it is resumed and visible. Each update either rebuilds the list or, when there are no
 * stations, shows a retry card whose button restarts the feed. Tapping a station switches playback
 * through the parent activity, updates the app's current station info, refreshes the home page and
 * closes this page. Live PLAYING and STOPPED audio events redraw the list.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.adapter.MoreStationsAdapter;
import com.bratebex.listen.model.MoreStationsPageManager;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import java.util.Observable;
import java.util.Observer;

public class MoreStationsFragment extends ListenFragment implements Observer
{
    /**
     * Turns the feed's contents into the list that the adapter displays; the adapter keeps the
     * same list object, which is why updateItems is followed by notifyDataSetChanged rather than a
     * new adapter.
     */
    protected MoreStationsPageManager moreStationsPageManager = new MoreStationsPageManager();
    protected MoreStationsAdapter moreStationsAdapter;

    /**
     * Polls the station URL set in startFeed; it is stopped in onDestroyView and observed only
     * between onResume and onPause.
     */
    public StationListFeed allStationsFeed = new StationListFeed();

    protected RecyclerView recItems;
    protected SwipeRefreshLayout swpItems;

    public static MoreStationsFragment newInstance()
    {
        MoreStationsFragment fragment = new MoreStationsFragment();

        final Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState)
    {
        com.renvolia.framework.utils.Log.d("STA onCreateView() MORE");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_more_stations, container, false);

        app.sendAccessibilityEvent(app.getLanguageString("access_all_stations_page"));

        // set up layout
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setOnClickListener(onCloseButtonListener);
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        // details recycler view
        swpItems = (SwipeRefreshLayout) rootView.findViewById(R.id.swpItems);
        // Pull-to-refresh gestures are disabled, so the spinner only shows loading state set from
        // code.
        swpItems.setEnabled(false);
        // Deferred through post() so that setRefreshing runs after onCreateView returns and the
        // view is attached.
        swpItems.post(new Runnable()
        {
            @Override
            public void run()
            {
                swpItems.setRefreshing(true);
            }
        });

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
        // On first creation the feed has not loaded yet, so this can yield an empty list until the
        // first update arrives.
        moreStationsPageManager.updateItems(allStationsFeed);
        moreStationsAdapter = new MoreStationsAdapter(moreStationsPageManager.getItems());
        moreStationsAdapter.setStationButtonListener(onStationButtonListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(moreStationsAdapter);

        // update header
        updateToolbarText(app.getLanguageString("more_stations_header"));

        // Runs after the adapter exists, so any update that follows finds moreStationsAdapter set.
        startFeed();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stopping the feed here ends polling when the view is gone, even though the fragment
        // instance may still be alive.
        allStationsFeed.stopFeed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Updates that arrive while paused are not delivered here; the next update after resume
        // rebuilds the whole list.
        allStationsFeed.deleteObserver(this);
        app.removeAudioEventListener(this);

        AimChromecast.getInstance().removeAudioEventListener(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Fragments that are not user-visible skip the page view and the feed observer; the base
        // setUserVisibleHint calls onResume again when the page becomes visible, and they happen
        // then.
        if (!getUserVisibleHint()) return;

        // GA pageview
        AnalyticsManager.getInstance().sendPageView("/home/stations/");

        allStationsFeed.addObserver(this);

        AimChromecast.getInstance().addAudioEventListener(this);
        app.addAudioEventListener(this);

    }

    // ----------------------------------------------------------------------
    // Start feed
    // ----------------------------------------------------------------------

    protected void startFeed()
    {
        com.renvolia.framework.utils.Log.d("startFeed()");

        // start feed
        allStationsFeed.stopFeed();
        // A fixed update interval of 15 is set before the URL and start.
        allStationsFeed.setUpdateInterval(15);
        // Max load errors is set to 0 on every restart.
        allStationsFeed.setMaxLoadErrors(0);
        // Aggregator builds load a different all-stations URL; otherwise the standard all-stations
        // URL is used.
        if (app.isAggregator())
        {
            allStationsFeed.setUrl(APIManager.getAggregatorAllStationsAndRelatedUrl());
            com.renvolia.framework.utils.Log.d("moreStationsUrl: " + APIManager.getAggregatorAllStationsAndRelatedUrl());
        }
        else
        {
            allStationsFeed.setUrl(APIManager.getAllStationsAndRelatedUrl());
            com.renvolia.framework.utils.Log.d("moreStationsUrl: " + APIManager.getAllStationsAndRelatedUrl());
        }
        allStationsFeed.startFeed();

    }

    // ----------------------------------------------------------------------
    // Listeners
    // ----------------------------------------------------------------------

    public View.OnClickListener onStationButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("IMD", "STA onStationButtonListener() MORE");

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Each row's view carries its StationListItem as the tag; the adapter must set it, or
            // this cast and the dereferences below fail.
            StationListItem stationListItem = (StationListItem) v.getTag();
            com.renvolia.framework.utils.Log.d("STA station: " + stationListItem.toString());
            com.renvolia.framework.utils.Log.d("STA stationName: " + stationListItem.stationName);

            // Playback switches to the root station that initFeed finds by matching the list
            // item's stationName, with carouselChange false.
            changeStation(app.initFeed.getRootStationByName(stationListItem.stationName), false);
            app.currentStationFeed.setStationListItem(stationListItem);
            app.setCurrentStationInfo(stationListItem);

            // Refreshes the home page directly through its static instance so it shows the new
            // station after this page closes.
            HomeFragment.getInstance().refresh();

            Log.d("IMD", "STA closeFragment() MORE");
            closeFragment();
        }
    };

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            closeFragment();
        }
    };

    public View.OnClickListener onRefreshButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Shows the spinner again and hides the retry card; the next feed update turns the
            // spinner off and decides what to show.
            swpItems.setRefreshing(true);
            rootView.findViewById(R.id.lytRefresh).setVisibility(View.GONE);
            startFeed();
        }
    };

    public void refresh()
    {
        // Posting through runOnUiThread lets refresh be called from any thread, because adapter
        // notifications must run on the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                moreStationsAdapter.notifyDataSetChanged();
            }
        });

    }

    // ----------------------------------------------------------------------
    // Update methods
    // ----------------------------------------------------------------------

    @Override
    public void update(final Observable observable, final Object data)
    {
        com.renvolia.framework.utils.Log.d("update()");

        // Only notifications from this fragment's own feed are handled; any other Observable is
        // ignored.
        if (observable == allStationsFeed)
        {
            com.renvolia.framework.utils.Log.d("observable == allStationsFeed");
            // A null rootView means onDestroy has already run, so no UI work is queued.
            if (rootView != null) getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        swpItems.setRefreshing(false);
                        CardView lytRefresh = (CardView) rootView.findViewById(R.id.lytRefresh);
                        // The retry card is recoloured on every update, even when it stays hidden.
                        lytRefresh.setCardBackgroundColor(app.getAppBackgroundColor());

                        // With stations present the list is rebuilt and redrawn; the retry card
                        // keeps whatever visibility it already had.
                        if (allStationsFeed.hasStations())
                        {
                            moreStationsPageManager.updateItems(allStationsFeed);
                            moreStationsAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // display refresh card
                            lytRefresh.setVisibility(View.VISIBLE);
                            ((TextView) lytRefresh.findViewById(R.id.txtRefresh)).setText(app.getLanguageString("audibles_retry"));
                            ((Button) lytRefresh.findViewById(R.id.btnRefresh)).setText(app.getLanguageString("audibles_retry_button"));
                            // Retry restarts the feed through onRefreshButtonListener.
                            lytRefresh.findViewById(R.id.btnRefresh).setOnClickListener(onRefreshButtonListener);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
        }
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent)
    {
        super.audioEventReceived(audioEvent);

        // Only live audio (seekable or not) triggers a redraw; other audio types are ignored.
        if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE)
        {
            switch (audioEvent.state)
            {
                // Starting and stopping live playback both redraw the list through refresh; every
                // other state is ignored.
                case PLAYING:
                    refresh();
                    break;

                case STOPPED:
                    refresh();
                    break;

                default:
                    break;
            }
        }
    }
}
