package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.ListenActivity;
import com.bratebex.listen.controller.adapter.StationsAdapter;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationsPageManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * The stations tab: the app's stations and their related stations (StationsPageManager over the
 * all-stations feed); a tap changes station, premium stations ask non-premium users to upgrade.
 */
public class StationsFragment extends ListenFragment implements Observer {

    protected static StationsFragment instance;

    private RecyclerView recItems;
    private StationsAdapter stationsAdapter;
    private final StationsPageManager stationsPageManager = new StationsPageManager();

    public static StationsFragment newInstance() {
        StationsFragment fragment = new StationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static StationsFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_stations, container, false);

        recItems = rootView.findViewById(R.id.recItems);
        stationsPageManager.updateItems(app.allStationsFeed);
        stationsAdapter = new StationsAdapter(stationsPageManager.getItems());
        stationsAdapter.setStationButtonListener(onStationButtonListener);
        stationsAdapter.setStationMoreButtonListener(onStationMoreButtonListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(stationsAdapter);

        instance = this;
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        app.allStationsFeed.deleteObserver(this);
        app.currentStationFeed.deleteObserver(this);
        app.removeAudioEventListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
        app.allStationsFeed.deleteObserver(this);
        app.allStationsFeed.addObserver(this);
        app.currentStationFeed.deleteObserver(this);
        app.currentStationFeed.addObserver(this);
        app.addAudioEventListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        refresh();
        AnalyticsManager.getInstance().sendPageView("/stations/");
    }

    @Override
    public void update(Observable observable, Object data) {
        refresh();
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        super.audioEventReceived(audioEvent);
        if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
            refresh();
        }
    }

    private void refresh() {
        if (recItems == null) return;
        recItems.post(new Runnable() {
            @Override
            public void run() {
                stationsPageManager.updateItems(app.allStationsFeed);
                stationsAdapter.notifyDataSetChanged();
            }
        });
    }

    public void scrollToTop() {
        scrollToTop(recItems);
    }

    private final View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            StationListItem station = (StationListItem) v.getTag();
            if (station.isPremium() && !app.isUserPremium()) {
                showPremiumDialog(0, station);
            } else {
                changeStation(app.initFeed.getRootStationByName(station.stationName), false);
                refresh();
            }
        }
    };

    private final View.OnClickListener onStationMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StationListItem station = (StationListItem) v.getTag();
            ((ListenActivity) getActivity()).startStationMoreActivity(station.stationCode);
        }
    };
}
