/*
 * Shows one tab of search results from the shared `SearchPageManager` singleton and turns taps on
 * its rows into playback or navigation. The tab's `SearchType` comes from the fragment arguments.
 * While its view exists, the fragment observes the manager and rebuilds the list on every
 * notification and on every resume. `refresh()` picks the tab's list and its no-results text,
 * switches between the empty layout and the list, and hands the items to the adapter. Each click
 * listener reads its row's model object from the view tag: stations toggle or switch live
 * streaming, shows open an episode list or an age gate, episodes start on-demand playback, and
 * "more" in the ALL tab switches the parent search to another tab.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.adapter.SearchAdapter;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.StreamingApplication;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchListFragment extends ListenFragment implements Observer {

    private static final String TAG = "SearchListFragment";

    private RecyclerView recItems;
    private ScrollView lytEmpty;
    private SearchAdapter searchAdapter;

    /**
     * ALL is kept only when neither `newInstance` nor the arguments bundle supplies a tab.
     */
    private SearchType contentType = SearchType.ALL;

    /**
     * contentType is set on the field and also stored in the arguments bundle, so a fragment
     * recreated by the system keeps its tab.
     */
    public static SearchListFragment newInstance(SearchType contentType) {
        SearchListFragment fragment = new SearchListFragment();
        fragment.contentType = contentType;
        Bundle args = new Bundle();
        args.putSerializable("contentType", contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a missing bundle and a missing key leave the current `contentType` untouched, so a
        // fragment built without `newInstance` stays on ALL.
        if (getArguments() != null && getArguments().getSerializable("contentType") != null) {
            contentType = (SearchType) getArguments().getSerializable("contentType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // `rootView` is not declared here, so it is the field inherited from `ListenFragment`.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_list, container, false);
        lytEmpty = rootView.findViewById(R.id.lytEmpty);
        TextView txt = lytEmpty.findViewById(R.id.txtInfo1);
        // Sets a placeholder text before any results exist; `refresh()` replaces it whenever the
        // list is empty.
        txt.setText(app.getLanguageString("search_empty"));
        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
        searchAdapter = new SearchAdapter();

        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(app);
        linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(linearLayoutManagerVertical);
        recItems.setAdapter(searchAdapter);

        searchAdapter.setAudibleButtonListener(onOptionsButtonListener);
        searchAdapter.setPlayButtonListener(onPlayButtonListener);
        searchAdapter.setStationButtonListener(onStationButtonListener);
        searchAdapter.setShowButtonListener(onShowButtonListener);
        searchAdapter.setLoadMoreButtonListener(onMoreButtonListener);
        // Paired with `deleteObserver` in `onDestroyView`, so notifications arrive only while
        // `recItems` and `lytEmpty` exist, which `update` and `refresh` depend on.
        SearchPageManager.getInstance().addObserver(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        SearchPageManager.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void update(Observable observable, Object o) {
        Log.d(TAG, "update()");
        // `View.post` runs `refresh` on the UI thread, whichever thread the manager notified from.
        recItems.post(this::refresh);
    }

    private void refresh() {
        Log.d(TAG, "refresh()");

        List items = null;
        // The latest query is used twice: it is substituted into #QUERY#, and when it is empty it
        // marks "no search yet" rather than "no results".
        final String latestQuery = SearchPageManager.getInstance().getLatestQuery();
        String info = null;
        // Each case chooses both the list and its message; the message is built even for a
        // non-empty list but is shown only when the list is empty.
        switch (contentType) {
            case ALL:
                Log.d(TAG, "ALL");
                items = SearchPageManager.getInstance().getAllItems();
                info = app.getLanguageString("search_no_results").replace("#QUERY#", latestQuery);
                break;
            case STATIONS:
                Log.d(TAG, "STATIONS");
                items = SearchPageManager.getInstance().getStationsItems();
                info = app.getLanguageString("search_no_stations").replace("#QUERY#", latestQuery);
                break;
            case PODCASTS:
                Log.d(TAG, "PODCASTS");
                items = SearchPageManager.getInstance().getPodcastsItems();
                info = app.getLanguageString("search_no_podcasts").replace("#QUERY#", latestQuery);
                break;
            case SHOWS:
                Log.d(TAG, "SHOWS");
                items = SearchPageManager.getInstance().getShowsItems();
                info = app.getLanguageString("search_no_shows").replace("#QUERY#", latestQuery);
                break;
        }

        for (Object item : items) {
            Log.d(TAG, "item:" + item.toString());
        }

        if (items.size() > 0) {
            lytEmpty.setVisibility(View.GONE);
            recItems.setVisibility(View.VISIBLE);
        } else {
            lytEmpty.setVisibility(View.VISIBLE);
            recItems.setVisibility(View.GONE);

            // An empty query swaps the no-results text for the general prompt, with #APP_NAME#
            // replaced by the app name resource.
            if(latestQuery.length() == 0) {
                info = app.getLanguageString("search_empty").replace("#APP_NAME#", getString(R.string.app_name));
            }
            TextView txt = lytEmpty.findViewById(R.id.txtInfo1);
            txt.setText(info);
        }

        // The list is submitted in both branches, so an empty result also clears the rows of an
        // earlier search.
        searchAdapter.submitList(items);
    }

    /**
     * The current station is matched by its root "name" attribute. For that station, playing
     * pauses when HLS and stops otherwise, paused resumes, and any other state starts streaming.
     * Any other station is gated on premium, then looked up by name and switched to.
     */
    public View.OnClickListener onStationButtonListener = (v) -> {

        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        final StationListItem stationListItem = (StationListItem) v.getTag();
        StationItem station;

        if (app.currentStation != null &&
                app.currentStation.getRootAttribute("name").equals(stationListItem.stationName)) {
            if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
                if(StationManager.getInstance().isHls()) {
                    app.pauseResumeLive();
                } else {
                    app.stopStreaming();
                }
            } else if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PAUSED) {
                app.pauseResumeLive();
                // Analytics
                AnalyticsManager.getInstance().sendEvent("Search", "play", "AppsSearchStation", 0L);
            } else {
                app.startStreaming();
            }
        } else {

            if (stationListItem.isPremium() && !app.isUserPremium()) {
                showPremiumDialog(0, stationListItem);
            }
            else {
                station = app.initFeed.getRootStationByName(stationListItem.stationName);
                changeStation(station, false);
                // Analytics
                AnalyticsManager.getInstance().sendEvent("Search", "play", "AppsSearchStation", 0L);
            }
        }
    };

    /**
     * A show marked adults-only opens `AgeGateActivity` unless the "AgeOver18" key is in settings.
     * Otherwise the show's episode list is stacked above this fragment with a fade and its own
     * animation off.
     */
    public View.OnClickListener onShowButtonListener = (v) -> {

        PageItem pageItem = (PageItem) v.getTag();

        if (pageItem.show.isAdultsOnly() && !app.settings.contains("AgeOver18")) {
            Intent intent = new Intent(getActivity(), AgeGateActivity.class);
            intent.putExtra("showName", pageItem.show.getTitle());
            startActivityForResult(intent, 1239);
        } else {
            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
            audiblesFragment.setAnimEnabled(false);
            audiblesFragment.setShow(pageItem.show);
            addFragmentOnTopWithFade(audiblesFragment, false);
        }
    };

    /**
     * Premium-only episodes for non-premium users open the premium dialog; expired episodes do
     * nothing. Any live stream is stopped before on-demand playback is touched.
     */
    public View.OnClickListener onPlayButtonListener = (v) -> {
        AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();

        Log.d(TAG, "onPlayButtonListener()");
        Log.d(TAG, "onDemandItem: " + onDemandItem.toString());
        Log.d(TAG, "onDemandItem.show: " + onDemandItem.show);

        if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
            showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
        } else if (!onDemandItem.isExpired()) {

            if (app.isPlaying())
                app.stopStreaming();

            int startPosInMs = 0;

            // Haptic feedback is given only when tapping an episode other than the one already
            // selected.
            if (!app.isOnDemandSelected(onDemandItem))
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Tapping the selected, playing episode just toggles pause; the analytics events in
            // this branch are sent only when the toggle leaves it paused.
            if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                app.pauseResumeOnDemand();
                if (app.isOnDemandPaused()) {
                    AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                    AnalyticsManager.getInstance().sendEvent("Search", "play", onDemandItem.type.equals("podcast_episode") ? "AppSearchPodcastEpisode" : "AppSearchShowEpisode", 0L);
                }
            } else {

                // Analytics
                AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                AnalyticsManager.getInstance().sendEvent("Search", "play", onDemandItem.type.equals("podcast_episode") ? "AppSearchPodcastEpisode" : "AppSearchShowEpisode", 0L);

                // Any other tap replaces the playlist with this single episode at index 0,
                // refreshes the now-playing view, then initialises and starts on-demand playback.
                app.stopOnDemand();
                app.playlist.clear();
                app.playlist.add(onDemandItem);
                app.playlistIdx = 0;

                updateNowPlaying();

                app.initOnDemand(app.playlist, 0, false);
                // Saved progress is looked up by episode id; without it, playback starts at 0.
                OnDemandInfo onDemandInfo = app.getOnDemandInfo(onDemandItem.id);

                // Resume 15 seconds before the saved position, otherwise start from the beginning
                if (onDemandInfo != null) {
                    startPosInMs = onDemandInfo.position;
                    // Positions of 15000 ms or less restart at 0, e.g. 10000 gives 0; 100000 in a
                    // 600000 episode resumes at 85000.
                    if (startPosInMs > 15000) {
                        startPosInMs -= 15000;
                        // A saved position inside the last 15 s restarts at 0; e.g. position
                        // 590000 of duration 600000 starts at 0, while 580000 resumes at 565000.
                        if (onDemandInfo.position > onDemandInfo.duration - 15000)
                            startPosInMs = 0;
                    } else {
                        startPosInMs = 0;
                    }
                }
                app.startOnDemand(startPosInMs);
            }
        }
    };

    // When clicking the more options button
    public View.OnClickListener onOptionsButtonListener = (v) -> {
        // The preview dialog reuses `onPlayButtonListener`, so playing from the preview follows
        // the same premium, expiry and resume rules. The show is looked up by the episode's show
        // name.
        EpisodePreviewDialogFragment fragment = EpisodePreviewDialogFragment.newInstance();

        AudibleOnDemandItem episode = (AudibleOnDemandItem) v.getTag();
        fragment.setEpisode(episode);
        Log.d("IMD", "audibleOnDemandItem: " + episode);
        fragment.setShow(app.showsFeed.getShowItemByName(episode.getShow()));
        fragment.setOnPlayClickListener(onPlayButtonListener);
        fragment.show(getChildFragmentManager(), "EpisodePreviewDialog");
    };

    public View.OnClickListener onMoreButtonListener = (v) -> {
        // Only the ALL tab reacts; the button's tag carries the tab to open, and the other tabs
        // ignore the click.
        if (contentType == SearchType.ALL) {
            SearchType tab = (SearchType) v.getTag();
            SearchFragment.getInstance().switchPage(tab);
        }
    };

}
