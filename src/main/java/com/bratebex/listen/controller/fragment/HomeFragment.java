/*
 * Builds the home screen as one vertical list: HomePageManager turns the featured stations and the
 * highlighted and regular blocks into page items, and HomeAdapter draws them in a RecyclerView.
 * Change notices from the station, block, current-station and video sources, plus live audio
 * events, all lead to refresh(), which rebuilds the items on the UI thread. Changes from the
 * listening manager take a lighter path through refreshContinueListening(). Observers are
 * registered in onResume, only when the fragment is visible to the user, and removed in onPause.
 * The click listeners handed to the adapter send taps to station changes, premium prompts, the
 * in-app browser, deep links, on-demand playback and other screens.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.ListenActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.controller.adapter.HomeAdapter;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BlockItem;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.HomePageManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.utils.Log;

import java.net.URI;
import java.util.Observable;
import java.util.Observer;

public class HomeFragment extends ListenFragment implements Observer {

    /**
     * Gap between promo list advances; each run of promoUpdateTask schedules the next, so the
     * cycle repeats at this interval until the timer is cancelled.
     */
    private static final int PROMO_UPDATE_INTERVAL_MS = 3000; 

    /**
     * Set only at the end of a successful onCreateView and cleared in onDestroy, so getInstance
     * returns null before the view exists or if setup threw before the assignment.
     */
    protected static HomeFragment instance;

    protected RecyclerView recItems;
    protected HomeAdapter homeAdapter;
    /**
     * The adapter gets getItems() once, at creation; after that the list changes only through
     * updateItems followed by an adapter notify call.
     */
    protected HomePageManager homePageManager;

    public static HomeFragment newInstance() {

        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static HomeFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_home, container, false);

        android.util.Log.d("OUTB", "onCreateView()");

        try {

            app.setCurrentStationInfo();

            recItems = rootView.findViewById(R.id.recItems);

            homePageManager = new HomePageManager();
            // Builds the initial item list from three sources; refresh and several click handlers
            // repeat this same call to rebuild the list.
            homePageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());

            // Every listener is attached before setAdapter at the end, so rows bound in the first
            // layout pass already have their handlers.
            homeAdapter = new HomeAdapter(homePageManager.getItems());
            homeAdapter.setMoreStationsButtonListener(onMoreStationsButtonListener);
            homeAdapter.setStationButtonListener(onStationButtonListener);
            homeAdapter.setStationMoreListener(onStationMoreButtonListener);
            homeAdapter.setMessageStationButtonListener(onMessageStationButtonListener);
            homeAdapter.setPlaylistButtonListener(onPlaylistButtonListener);
            homeAdapter.setPromoGenericButtonListener(onPromoGenericButtonListener);
            homeAdapter.setPromoAudioButtonListener(onPromoAudioButtonListener);
            homeAdapter.setPromoTopCloseButtonListener(onPromoTopCloseButtonListener);
            homeAdapter.setPromoPremiumButtonListener(onPremiumButtonListener);
            homeAdapter.setPromoListListener(promoListListener);
            homeAdapter.setAudibleButtonListener(onOptionsButtonListener);
            homeAdapter.setPlayButtonListener(onPlayButtonListener);
            homeAdapter.setViewAllButtonListener(onViewAllButtonListener);
            homeAdapter.setVideoEventButtonListener(onVideoEventButtonListener);
            homeAdapter.setShowButtonListener(onShowButtonListener);
            homeAdapter.setAdSize(getAdSize());
            // RecyclerView.Adapter throws if stable ids are switched on after the adapter has
            // observers, so this call has to come before recItems.setAdapter.
            homeAdapter.setHasStableIds(true);

            SpeedLinearLayoutManager recItemsLinearLayoutManager = new SpeedLinearLayoutManager(app);
            recItemsLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(recItemsLinearLayoutManager);
            // A change duration of zero stops rows from cross-fading each time
            // notifyDataSetChanged or a promo advance rebinds them.
            recItems.getItemAnimator().setChangeDuration(0);

            // first display: start one item down, then scroll back to the top
            if (!app.isPromoDisplayed()) {
                // The app-wide flag is set before scrolling, so this entrance scroll runs only
                // while the flag is false, not on every view creation.
                app.setPromoDisplayed(true);
                // Given before the adapter is set, the position is stored and applied on the first
                // layout; 500 ms later the list smooth-scrolls back up to item 0.
                recItems.scrollToPosition(1);
                recItems.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recItems.smoothScrollToPosition(0);
                    }
                }, 500);
            }

            recItems.setAdapter(homeAdapter);

            instance = this;

        } catch (Exception ex) {
            // The error is only logged and rootView is still returned, so fields assigned after
            // the failing step stay null; later methods wrap their work in try blocks.
            android.util.Log.e("OUTP", "Exception: " + ex.getMessage());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            // One try block covers every removal, so if one throws, the removals after it are not
            // run.
            ListeningManager.getInstance().deleteObserver(this);
            app.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            // Stops the promo loop so promoUpdateTask does not keep firing while the fragment is
            // paused.
            cancelPromoListUpdateTimer();
            app.appStationsFeed.deleteObserver(this);
            app.blocksFeed.deleteObserver(this);
            app.currentStationFeed.deleteObserver(this);
            VideoManager.getInstance().deleteObserver(this);
        } catch (Exception ex) { }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The timer starts before the visibility check, so promo cycling runs even when the
        // fragment is not user-visible, while observers and refresh need visibility.
        setPromoListUpdateTimer();

        if (!getUserVisibleHint()) {
            return;
        }

        try {
            refresh();

            if (app != null) {

                app.appStationsFeed.deleteObserver(this);
                // The observer is removed and then added again, so this feed keeps a single
                // registration across repeated resumes.
                app.appStationsFeed.addObserver(this);

                app.blocksFeed.addObserver(this);

                app.currentStationFeed.addObserver(this);

                ListeningManager.getInstance().addObserver(this);
                app.addAudioEventListener(this);

                AimChromecast.getInstance().addAudioEventListener(this);

                VideoManager.getInstance().addObserver(this);

                // Brings the continue-listening state up to date right after the observers are
                // attached, so a change made while paused is shown.
                refreshContinueListening();
            }
        } catch (Exception ex) { }
    }
    
    @Override
    public void update(Observable observable, Object data) {

        Log.d("UPD update()");

        if (observable == app.appStationsFeed) {
            Log.d("observable == appStationsFeed");
            refresh();
        } else if (observable == app.blocksFeed) {
            Log.d("UPD observable == app.blocksFeed");
            refresh();
        } else if (observable == app.currentStationFeed) {
            Log.d("observable == app.currentStationFeed");
            refresh();
        } else if (observable == VideoManager.getInstance()) {
            Log.d("observable == VideoManager.getInstance()");
            refresh();
        } else if (observable == ListeningManager.getInstance()) {
            refreshContinueListening();
        }
    }

    /**
     * Public entry point for callers outside the fragment; it does the same full rebuild as
     * refresh().
     */
    public void updateNowPlayingStation() {
        refresh();
    }

    /**
     * Posts to the activity's UI thread, so it can be called from observer or audio callbacks. The
     * app check only guards the feed reads; any exception inside is swallowed and the previous
     * list stays on screen.
     */
    public void refresh() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (app != null && app.appStationsFeed != null) {
                        homePageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
                        homeAdapter.notifyDataSetChanged(true);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * With more than one audible, for example a count of 2, only the adapter's continue-listening
     * notification runs. With a count of 1 or 0 the whole item list is rebuilt through refresh().
     */
    public void refreshContinueListening() {
        android.util.Log.d("IMD", "refreshContinueListening()");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ListeningManager.getInstance().countAudibles() > 1)
                        homeAdapter.notifyContinueListeningChanged();
                    else
                        refresh();
                } catch (Exception ex) {
                    android.util.Log.e("IMD", "Exception: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {

        super.audioEventReceived(audioEvent);

        if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE) {

            switch (audioEvent.state) {

                case PLAYING:
                case PAUSED:
                case STOPPED:
                    refresh();
                    break;
            }
        }
    }

    public OnClickListener onMoreStationsButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            addFragmentOnTopWithFade(MoreStationsFragment.newInstance(), false);
        }
    };

    /**
     * The tapped view's tag must hold a StationListItem. A premium station for a non-premium user
     * opens the premium dialog; otherwise the station is resolved by name among the root stations
     * and the list is rebuilt at once on the UI thread.
     */
    public OnClickListener onStationButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            StationListItem station = (StationListItem) v.getTag();

            if (station.isPremium() && !app.isUserPremium()) {
                showPremiumDialog(0, station);
            } else {
                changeStation(app.initFeed.getRootStationByName(station.stationName), false);

                homePageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
                homeAdapter.notifyDataSetChanged(false);
            }
        }
    };

    public OnClickListener onPremiumButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showPremiumDialog(0);
        }
    };

    /**
     * Casts the host activity to ListenActivity, so this listener only works when the fragment
     * sits in that activity.
     */
    public OnClickListener onStationMoreButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            StationListItem station = (StationListItem)v.getTag();

            ListenActivity activity = (ListenActivity)getActivity();
            activity.startStationMoreActivity(station.stationCode);
        }
    };

    public OnClickListener onMessageStationButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reads app.currentStation for the analytics id, so a current station has to be set
            // before this button can be tapped.
            AnalyticsManager.getInstance().sendEvent("station list", "message studio", app.currentStation.getId(), 0);

            String subject = "";
            String body = "";

            Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
            messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            // The message/rfc822 type narrows the chooser to apps that handle mail; subject and
            // body are sent empty.
            messageIntent.setType("message/rfc822");

            String stationStudioEmail = app.getCurrentStationStudioEmail();

            // Uses a fixed fallback recipient when the current station has no studio email.
            String[] to = {stationStudioEmail == null ? "studio@station.example" : stationStudioEmail};
            messageIntent.putExtra(Intent.EXTRA_EMAIL, to);
            try {
                startActivity(Intent.createChooser(messageIntent, "Send Mail"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the current station's playlist page in the in-app browser. The title is the station
     * name plus a localized suffix, and the header takes the station's background colour.
     */
    public OnClickListener onPlaylistButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            //send click
            AnalyticsManager.getInstance().sendEvent("station list", "playlist", null, 0);
            BrowserFragment browserFragment = BrowserFragment.newInstance();
            browserFragment.setUrl(app.getCurrentStationPlaylistUrl());
            browserFragment.setTitle(app.getCurrentStationName() + " " + app.getLanguageString("settings_playlist_title"));
            browserFragment.setHeaderColor(app.getCurrentStationBackgroundColor());
            addFragmentOnTopWithFade(browserFragment, true);
        }
    };

    /**
     * Wired as the adapter's audible button. It shows an episode preview dialog for the tagged
     * item, with the show looked up by name, and gives the dialog onPlayButtonListener so playing
     * from the preview takes the same path as the list's play button.
     */
    public OnClickListener onOptionsButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EpisodePreviewDialogFragment dialogFragment = EpisodePreviewDialogFragment.newInstance();
            AudibleOnDemandItem ep = ((AudibleOnDemandItem)v.getTag());
            dialogFragment.setEpisode(ep);
            dialogFragment.setShow(app.showsFeed.getShowItemByName(ep.getShow()));
            dialogFragment.setOnPlayClickListener(onPlayButtonListener);
            dialogFragment.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    /**
     * Premium-only blocks are gated first. A URL starting with "http", which includes https, opens
     * in the browser and logs the URL without its query. A URL with the app's scheme is turned
     * into a deep link. Any other value, null included, does nothing.
     */
    public OnClickListener onPromoGenericButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BlockItem block = (BlockItem)v.getTag();

            if (block.isPremiumOnly && !app.isUserPremium())
                showPremiumDialog(0);
            else {
                String url = block.url;

                if (url != null && url.startsWith("http")) {
                    AnalyticsManager.getInstance().sendEvent("feed", "open", stripParameters(url), 0);

                    BrowserFragment browserFragment = BrowserFragment.newInstance();
                    browserFragment.setUrl(url);
                    browserFragment.setTitle(block.title);
                    addFragmentOnTopWithFade(browserFragment, true);
                } else if (url != null && url.startsWith(getString(R.string.url_scheme))) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    //app url...

                    DeepLinkManager.getInstance().setLink(Uri.parse(url));
                    DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
                    deepLink.setFromBlocksFeed(true);
                    // Marks the link as coming from the blocks feed before it is handled.
                    handleDeepLink(deepLink);
                }
            }
        }
    };

    /**
     * The view carries two tags, the BlockItem under one resource key and the button index under
     * the other, and getButtonUrl picks the URL for that button. Here the deep link is parsed
     * before the premium check, because the gating needs its first segment.
     */
    public OnClickListener onPromoAudioButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d("HAP onPromoAudioButtonListener()");
            //get url and go...
            BlockItem item = (BlockItem)v.getTag(R.string.block_button_1);
            String url = item.getButtonUrl((Integer)v.getTag(R.string.block_button_2));

            Log.d("HAP url: " + url);
            if (url != null) {
                //app url...
                DeepLinkManager.getInstance().setLink(Uri.parse(url));
                DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();

                if (deepLink != null) {
                    deepLink.setFromBlocksFeed(true);

                    if (item.isPremiumOnly && !app.isUserPremium()) {
                        // A show is looked up in three ways, in order: by the first segment as a
                        // show key, then through a box-set station's id, then by app URL. The
                        // first match goes to the premium dialog; with no match the generic dialog
                        // opens.
                        ShowItem showItem = app.showsFeed.getShowItem(deepLink.segment1);
                        if (showItem == null) {
                            StationListItem station = app.boxSetStationsFeed.getStationListItem(deepLink.segment1);
                            Log.d("DEEP station: " + station);
                            if (station != null)
                                showItem = app.showsFeed.getShowItemByStationId(station.stationId);

                            if (showItem == null)
                                showItem = app.showsFeed.getShowItemByAppUrl(deepLink.segment1);
                        }

                        if (showItem != null)
                            showPremiumDialog(0, showItem);
                        else
                            showPremiumDialog(0);
                    } else {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                        handleDeepLink(deepLink);
                    }
                }
            }
        }
    };

    /**
     * Sets the closed flag on the tagged BlockItem, then rebuilds the items from the feeds and
     * notifies the adapter with the no-argument overload.
     */
    public OnClickListener onPromoTopCloseButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("onPromoTopCloseButtonListener()");

            BlockItem block = (BlockItem)v.getTag();
            block.closed = true;
            homePageManager.updateItems(app.getFeaturedStations(), app.blocksFeed.getHighlightedBlocks(), app.blocksFeed.getBlocks());
            homeAdapter.notifyDataSetChanged();
        }
    };

    public OnClickListener onPlayButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Free items, or any item for a premium user, can play; locked items open the premium
            // dialog with their show, and expired items do nothing. Any live stream is stopped
            // first, and haptic feedback is given only when a different item is tapped.
            AudibleOnDemandItem onDemandItem = ((AudibleOnDemandItem)v.getTag());

            Log.d("AUD onPlayButtonListener()");
            Log.d("AUD onDemandItem: " + onDemandItem.toString());

            if (app.isUserPremium() || !onDemandItem.isPremiumOnly) {

                if (!onDemandItem.isExpired()) {

                    if (app.isPlaying())
                        app.stopStreaming();

                    if (!app.isOnDemandSelected(onDemandItem))
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                        // Tapping the item that is already selected and playing toggles pause and
                        // resume; the analytics event is sent only when the toggle leaves it
                        // paused.
                        app.pauseResumeOnDemand();

                        if (app.isOnDemandPaused())
                            AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
                    } else {
                        AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);

                        // Otherwise the playlist is replaced by this single item at index 0 before
                        // on-demand playback is initialised, so playback always starts from a
                        // one-item queue.
                        app.stopOnDemand();
                        app.playlist.clear();
                        app.playlist.add(onDemandItem);
                        app.playlistIdx = 0;
                        updateNowPlaying();
                        app.initOnDemand(app.playlist, 0, false);

                        // resume 15 seconds before the saved position, unless near the start or end
                        OnDemandInfo info = app.getOnDemandInfo(onDemandItem.id);
                        // With no saved info, playback starts at 0. A saved 12000 is 15000 or less
                        // and also starts at 0; a saved 40000 resumes at 25000.
                        int position = 0;
                        if (info != null) {
                            position = info.position;

                            if (position > 15000) {
                                position -= 15000;

                                // A saved position inside the last 15 s of the item restarts
                                // from 0. Example: duration 600000, saved 590000, so playback
                                // starts at 0; saved 580000 resumes at 565000.
                                if (info.position > info.duration - 15000)
                                    position = 0;
                            } else
                                position = 0;
                        }

                        app.startOnDemand(position);
                    }
                }
            } else {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            }

        }
    };

    /**
     * Sends the tap to MainActivity's later-button handler with a null view; if no main activity
     * instance exists, nothing happens.
     */
    public OnClickListener onViewAllButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("onViewAllButtonListener()");

            MainActivity instance = MainActivity.getMainActivityInstance();

            if (instance != null)
                instance.onLaterButtonListener(null);
        }
    };

    public OnClickListener onVideoEventButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("onVideoEventButtonListener()");

            VideoEventItem videoEventItem = (VideoEventItem)v.getTag();
            // The title is sent as the analytics label, with a value of 1.
            AnalyticsManager.getInstance().sendEvent("event", "click_event_signposting_homescreen", videoEventItem.title, 1);

            Intent intent = new Intent(getActivity(), VideoEventActivity.class);
            // The whole VideoEventItem goes in the intent extras under "videoEventItem", so
            // VideoEventActivity rebuilds it from there.
            intent.putExtra("videoEventItem", videoEventItem);
            startActivity(intent);
        }
    };

    /**
     * The age gate is checked before the item type: an adults-only show without the "AgeOver18"
     * setting opens AgeGateActivity for a result. SHOW items open the audibles screen with a
     * transition from imgShowBack, found through the button's parent, which must be a
     * RelativeLayout. Other types fade in with the screen's own animation turned off.
     */
    public OnClickListener onShowButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PageItem pageItem = (PageItem)v.getTag();

            if (pageItem.show.isAdultsOnly() && !app.settings.contains("AgeOver18")) {
                Intent intent = new Intent(getActivity(), AgeGateActivity.class);
                intent.putExtra("showName", pageItem.show.title);
                startActivityForResult(intent, 1239);
            } else if (pageItem.type == PageItemType.SHOW) {
                RelativeLayout rlBox = (RelativeLayout)v.getParent();
                ImageView imgShowBack = rlBox.findViewById(R.id.imgShowBack);

                AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                audiblesFragment.setShow(pageItem.show);
                addFragmentOnTopShow(audiblesFragment, imgShowBack);
            } else {
                AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                audiblesFragment.setAnimEnabled(false);
                audiblesFragment.setShow(pageItem.show);
                addFragmentOnTopWithFade(audiblesFragment, false);
            }
        }
    };

    public void scrollToTop() {
        Log.d("SCR scrollToTop()");
        // Passes recItems to the inherited overload that does the scrolling.
        scrollToTop(recItems);
    }

    /**
     * Rebuilds the URI with a null query, so the scheme, authority, path and fragment are kept and
     * the parameters dropped. The five-argument URI constructor quotes characters where needed. If
     * parsing fails, the input is returned unchanged.
     */
    protected String stripParameters(String url) {

        Log.d("FA stripParameters(" + url + ")");

        try {
            URI uri = new URI(url);
            String params = null; // Remove parameters
            url = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), params, uri.getFragment()).toString();
        } catch (Exception exception) {
        }

        return url;
    }

    /**
     * Runs on handler and then posts to the RecyclerView's own queue to advance the promo rows.
     * Each run schedules the next, so the loop continues until cancelPromoListUpdateTimer, or
     * until a run finds homeAdapter null and stops scheduling.
     */
    private Runnable promoUpdateTask = new Runnable() {
        @Override
        public void run() {

            try {
                if (recItems != null) {
                    recItems.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (homeAdapter != null) {
                                    homeAdapter.notifyPromoListChanged();
                                    setPromoListUpdateTimer();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When the adapter reports a promo change, for example a user swipe, the timer restarts, so
     * the next automatic advance comes a full interval later.
     */
    protected HomeAdapter.PromoListListener promoListListener = new HomeAdapter.PromoListListener() {

        @Override
        public void onChange() {
            setPromoListUpdateTimer();
        }
    };

    private void setPromoListUpdateTimer() {
        // Removing before posting keeps at most one promoUpdateTask pending, however often the
        // timer is reset.
        handler.removeCallbacks(promoUpdateTask);
        handler.postDelayed(promoUpdateTask, PROMO_UPDATE_INTERVAL_MS);
    }

    public void cancelPromoListUpdateTimer() {
        handler.removeCallbacks(promoUpdateTask);
    }

    protected void notifyStationsChanged() { }

    /**
     * Adaptive banner sizes take a width in density-independent pixels. For example, 1080 px at
     * density 2.625 gives (int) 411.43, so 411.
     */
    protected com.google.android.gms.ads.AdSize getAdSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}
