/*
 * Shows one show's on-demand items in a list that is filled from an AudiblesFeed, which this
 * fragment observes. setShow must run before onCreateView. When animation is on, onCreate
 * postpones the shared-element enter transition, and both image-load outcomes restart it. The feed
 * then starts when that transition ends, or directly from onCreateView when animation is off. Each
 * feed notification reaches update, which calls refresh to rebuild the list on the UI thread. The
 * observer is attached in onResume and removed in onPause, while the static instance exists from
 * onCreateView until onDestroyView.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.adapter.AudiblesAdapter;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.AudiblesPageManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AudiblesFragment extends ListenFragment implements Observer {

    /////////////
    // MEMBERS //
    /////////////

    private AudiblesPageManager audiblesPageManager = new AudiblesPageManager();

    /**
     * Assigned at the end of onCreateView and cleared in onDestroyView, so it is null before the
     * first view exists and after the view is gone.
     */
    public static AudiblesFragment instance;

    /**
     * Must be set through setShow before onCreateView runs. Otherwise the view is inflated but
     * none of the view fields below are assigned.
     */
    private ShowItem show;
    /**
     * Copied from the show title in setShow and given to imgShow. Shared-element transitions pair
     * views by this name.
     */
    private String transitionName;
    private SwipeRefreshLayout swpItems;
    private RecyclerView recItems;
    private AudiblesAdapter audiblesAdapter;
    private ImageView imgShow, imgPremium;

    /**
     * -1 means no season has been chosen yet. refresh replaces -1 with the feed's default season
     * once the feed is loaded, and the season buttons overwrite it from their tag.
     */
    private int currentSeason = -1;

    /**
     * Observed by this fragment. It is started by both startFeed variants and stopped in
     * onDestroyView.
     */
    private AudiblesFeed audiblesFeed = new AudiblesFeed();

    /**
     * Read in onCreate and onCreateView, so setAnimEnabled only has an effect when it is called
     * before onCreate.
     */
    private boolean enableAnim = true;

    /**
     * Last known subscription state for show. onResume compares it with the current state to
     * decide whether to refresh.
     */
    private boolean subscribed = false;

    ////////////////////
    // STATIC METHODS //
    ////////////////////

    public static AudiblesFragment getInstance() {
        // Returns the fragment whose view currently exists, or null when there is none.
        return instance;
    }

    /**
     * The argument bundle stays empty; the show is passed in later through setShow instead.
     */
    public static AudiblesFragment newInstance() {
        AudiblesFragment fragment = new AudiblesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    ///////////////////////
    // GETTERS / SETTERS //
    ///////////////////////

    public void setAnimEnabled(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /**
     * show must not be null, because its title is read at once. The subscription state recorded
     * here becomes the baseline for the first onResume check.
     */
    public void setShow(ShowItem show) {
        this.show = show;
        transitionName = show.getTitle();

        // set initial subscription state
        subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
    }

    //////////////////
    // LIFE CYCLE  //
    ////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.renvolia.framework.utils.Log.d("ANI onCreate()");

        super.onCreate(savedInstanceState);

        // With animation, the enter transition waits until the show image has loaded or failed.
        // The feed start is moved to the end of the shared-element transition so that loading does
        // not compete with the animation.
        if (enableAnim) {
            postponeEnterTransition();
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    com.renvolia.framework.utils.Log.d("ANI onSharedElementEnd()");
                    startFeed();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_audibles, container, false);

        // With no show set, only the bare layout is returned and every view field stays null.
        if (show != null) {
            app.sendAccessibilityEvent(app.getLanguageString("access_show_page").replace("#SHOW#", show.title));

            // LISTENER
            rootView.findViewById(R.id.btnClose).setOnClickListener(onCloseButtonListener);
            rootView.findViewById(R.id.btnClose).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

            AnalyticsManager.getInstance().sendPageView(show.getAnalyticsType(), show.id);

            imgShow = rootView.findViewById(R.id.imgShow);
            imgShow.setTransitionName(transitionName);
            com.renvolia.framework.utils.Log.d("ANI transitionName: " + imgShow.getTransitionName());

            imgPremium = rootView.findViewById(R.id.imgPremium);
            imgPremium.setVisibility(show.isPremiumOnly ? View.VISIBLE : View.GONE);

            swpItems = rootView.findViewById(R.id.swpItems);
            // Posted so the spinner is turned on after the view is laid out. Disabling the layout
            // removes the pull gesture, so the spinner is driven only by code.
            swpItems.post(new Runnable() {
                @Override
                public void run() {
                    swpItems.setRefreshing(true);
                }
            });
            swpItems.setEnabled(false);

            recItems = rootView.findViewById(R.id.recItems);

            // get default season
            currentSeason = audiblesFeed.getDefaultSeason();

            // update items
            audiblesPageManager.updateItems(show, audiblesFeed, currentSeason);

            // setup adapter
            audiblesAdapter = new AudiblesAdapter(audiblesPageManager.getItems());

            audiblesAdapter.setAudibleButtonListener(onOptionsButtonListener);
            audiblesAdapter.setPlayButtonListener(onPlayButtonListener);
            // The same options listener serves both the audible row and its options button, so
            // both open the episode preview.
            audiblesAdapter.setOptionsButtonListener(onOptionsButtonListener);
            audiblesAdapter.setSeasonButtonListener(onSeasonButtonListener);
            audiblesAdapter.setSignInButtonListener(onSignInButtonListener);
            audiblesAdapter.setShareButtonListener(onShareButtonListener);
            audiblesAdapter.setShowEpisodeNumbers(show.isSerialPodcast());
            audiblesAdapter.setLoadMoreButtonListener(onLoadMoreButtonListener);
            audiblesAdapter.setSubscriptionButtonListener(onSubscriptionButtonListener);

            // setup listview
            LinearLayoutManager layoutManager = new LinearLayoutManager(app);
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            recItems.setHasFixedSize(false);

            recItems.setLayoutManager(layoutManager);
            recItems.setAdapter(audiblesAdapter);
            // Kept hidden, with the show image on view, until refresh finds the feed loaded.
            recItems.setVisibility(View.GONE);

            updateToolbarText(show.title);

            com.renvolia.framework.utils.Log.d("ANI Load show image");
            // Failure reaches requestListener and success reaches target. Both of them call
            // startPostponedEnterTransition, so the postponed transition resumes either way.
            GlideApp.with(getContext()).load(show.getImageUrl()).override(1600, 900).listener(requestListener).into(target);

            // start feed
            if (!enableAnim) {
                // No shared-element callback was registered in this case, so nothing else would
                // start the feed.
                startFeed();
            }

            // track view state
            app.showsFeed.setShowViewed(show);
        }

        // Set even when no show was given.
        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        instance = null;

        // Stopped here because the views the feed updates are being destroyed.
        audiblesFeed.stopFeed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached so feed notifications that arrive while paused do not reach refresh.
        audiblesFeed.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attached before the visibility check, so feed updates arrive even when the early return
        // below is taken.
        audiblesFeed.addObserver(this);

        if (!getUserVisibleHint()) return;

        com.renvolia.framework.utils.Log.d("15M onResume()");

        // check for change of logged-in or subscription state
        if (isLoggedInStateChangedSincePause() || isSubscriptionStateChangedSincePause()) {
            com.renvolia.framework.utils.Log.d("15M Refresh list");
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////
    // PRIVATE METHODS  //
    /////////////////////

    private void startFeed() {
        com.renvolia.framework.utils.Log.d("ANI startFeed()");

        // Each call starts a new thread that waits 1000 ms before loading. An interrupted sleep is
        // ignored and loading goes ahead anyway.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // short delay before loading the feed
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                // The show is set only here, so the paged variant depends on this method having
                // run first. The feed is stopped before it is reconfigured, so a running load is
                // not left using the old URL.
                audiblesFeed.setShow(show);
                audiblesFeed.stopFeed();
                audiblesFeed.setUpdateInterval(-1);
                audiblesFeed.setMaxLoadErrors(0);
                audiblesFeed.setUrl(APIManager.getAudiblesUrl(show));
                Log.d("AUD", "audiblesUrl: " + APIManager.getAudiblesUrl(show));
                audiblesFeed.startFeed();
            }
        });
        thread.start();
    }

    /**
     * Paged load used by the load-more button. It reuses the show already given to the feed and
     * only swaps in the page URL.
     */
    private void startFeed(int page) {
        com.renvolia.framework.utils.Log.d("ANI startFeed()");

        // This runs on the calling thread, the UI thread when used from load more, with no delay.
        // The argument is the next page number from the feed.
        audiblesFeed.stopFeed();
        audiblesFeed.setUpdateInterval(-1);
        audiblesFeed.setMaxLoadErrors(0);
        audiblesFeed.setUrl(APIManager.getAudiblesUrl(show, page));

        audiblesFeed.startFeed();
    }

    public void refresh() {

        com.renvolia.framework.utils.Log.d("STATE refresh()");

        com.renvolia.framework.utils.Log.d("audiblesFeed.isLoaded() + " + audiblesFeed.isLoaded());
        // Does nothing until the feed reports that it is loaded. The UI work is posted to the
        // activity's UI thread because update can be called from the feed's thread.
        if (audiblesFeed.isLoaded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swpItems.setRefreshing(false);
                    recItems.setVisibility(View.VISIBLE);
                    // Once data is present, the list replaces the show image and premium badge as
                    // the page content.
                    imgShow.setVisibility(View.INVISIBLE);
                    imgPremium.setVisibility(View.INVISIBLE);
                    CardView lytError = (CardView) rootView.findViewById(R.id.lytRefresh);
                    lytError.setCardBackgroundColor(app.getAppBackgroundColor());

                    if (audiblesFeed.hasAudibles()) {
                        lytError.setVisibility(View.GONE);
                        // A season picked by the user is kept across refreshes; only the unset
                        // value -1 falls back to the feed's default.
                        if (currentSeason == -1) {
                            currentSeason = audiblesFeed.getDefaultSeason();
                        }
                        audiblesPageManager.updateItems(show, audiblesFeed, currentSeason);
                        audiblesAdapter.setCurrentSeason(currentSeason);
                        audiblesAdapter.notifyDataSetChanged();
                    } else {
                        // A loaded feed with no audibles shows the retry card. Its button restarts
                        // the full delayed load through onRefreshButtonListener.
                        lytError.setVisibility(View.VISIBLE);
                        ((TextView) lytError.findViewById(R.id.txtRefresh)).setText(app.getLanguageString("audibles_retry"));
                        ((Button) lytError.findViewById(R.id.btnRefresh)).setText(app.getLanguageString("audibles_retry_button"));
                        lytError.findViewById(R.id.btnRefresh).setOnClickListener(onRefreshButtonListener);
                    }
                }
            });
        }
    }

    //////////////////////////////
    // OBSERVABLE IMPLEMENTATION
    //////////////////////////////

    @Override
    public void update(Observable observable, Object data) {
        com.renvolia.framework.utils.Log.d("update()");

        // Only notifications from audiblesFeed are handled. The data argument is only logged, and
        // refresh reads everything it needs from the feed itself.
        if (observable == audiblesFeed) {
            com.renvolia.framework.utils.Log.d("observable == audiblesFeed");
            com.renvolia.framework.utils.Log.d("data: " + (data != null ? data.getClass().getSimpleName() : "null"));
            refresh();
        }
    }

    /////////////////////////////
    // ON CLICK LISTENERS //
    ///////////////////////

    public View.OnClickListener onSeasonButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer season number. The list is rebuilt for that season, and
            // the season is also sent with the page view.
            currentSeason = (int) v.getTag();
            AnalyticsManager.getInstance().sendPageView(show.getAnalyticsType(), show.id, String.valueOf(currentSeason));
            refresh();
        }
    };

    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an AudibleOnDemandItem. The dialog's play click goes back to
            // onPlayButtonListener, so playing from the preview follows the same premium and
            // resume rules.
            EpisodePreviewDialogFragment episodePreviewDialog = EpisodePreviewDialogFragment.newInstance();
            episodePreviewDialog.setEpisode((AudibleOnDemandItem) v.getTag());
            episodePreviewDialog.setShow(show);
            episodePreviewDialog.setOnPlayClickListener(onPlayButtonListener);

            episodePreviewDialog.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the image and hides the list before closing, so the return transition animates
            // the show image.
            prepareExitTransition();
            closeFragment();
        }
    };

    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag must be an AudibleOnDemandItem. A premium-only item for a non-premium user
            // opens the premium dialog, and an expired item does nothing. If the item is already
            // selected and playing, the tap toggles pause. In every other case a new one-item
            // playlist starts.
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();

            com.renvolia.framework.utils.Log.d("AUD onPlayButtonListener()");
            com.renvolia.framework.utils.Log.d("AUD onDemandItem: " + onDemandItem.toString());

            if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
                // if user isn't premium, prompt them to upgrade
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));

            } else if (!onDemandItem.isExpired()) {
                // stop streaming if playing
                if (app.isPlaying()) {
                    app.stopStreaming();
                }

                if (!app.isOnDemandSelected(onDemandItem)) {
                    // give 'start' haptic feedback
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                // check if we need to pause/resume
                if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                    // pause
                    app.pauseResumeOnDemand();

                    // analytic event
                    if (app.isOnDemandPaused()) {
                        // Only logged when the toggle left the item paused.
                        AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                    }

                } else {
                    // analytic event
                    AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);

                    // init the playlist
                    app.stopOnDemand();
                    // The playlist is replaced with only this item, so the index and the start
                    // index passed to initOnDemand are both 0.
                    app.playlist.clear();
                    app.playlist.add(onDemandItem);
                    app.playlistIdx = 0;

                    updateNowPlaying();
                    app.initOnDemand(app.playlist, 0, false);

                    // play the item from position
                    int position = 0;

                    // When there is no saved info, position stays 0 and playback starts from the
                    // beginning.
                    OnDemandInfo positionInfo = app.getOnDemandInfo(onDemandItem.id);
                    if (positionInfo != null) {
                        int itemPositionMs = positionInfo.position;
                        // Positions are in milliseconds. The saved position is moved back 15000 ms
                        // so playback resumes with a little overlap. Example: a saved 95000 ms
                        // resumes at 80000 ms.
                        int durationMsWithoutLast15 = positionInfo.duration - (15 * 1000);

                        // A saved position of 15000 ms or less starts from 0. Example: a saved
                        // 10000 ms plays from 0.
                        if (itemPositionMs > (15 * 1000)) {
                            itemPositionMs = itemPositionMs - (15 * 1000); // resume 15 seconds earlier

                            // Resume only if the saved position is before the final 15000 ms of
                            // the item. Otherwise play from 0. Example: duration 600000 and saved
                            // 590000 is past 585000, so it starts over.
                            if (positionInfo.position <= durationMsWithoutLast15) {
                                position = itemPositionMs;
                            }
                        }
                    }
                    // position is the adjusted saved position in milliseconds, or 0 in the cases
                    // above.
                    app.startOnDemand(position);
                }
            }
        }
    };

    public View.OnClickListener onRefreshButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry hides the error card, shows the spinner and runs the full load again,
            // including its 1000 ms delay.
            swpItems.setRefreshing(true);
            rootView.findViewById(R.id.lytRefresh).setVisibility(View.GONE);
            startFeed();
        }
    };

    public View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.renvolia.framework.utils.Log.d("AUD onSignInButtonListener()");
            // The result code is not read here, since onActivityResult only defers to the
            // superclass. After sign-in, onResume refreshes the list if the login state differs
            // from the state at pause.
            Intent iLogin = new Intent(getActivity(), LoginActivity.class);
            iLogin.putExtra("fromSettings", true);
            iLogin.putExtra("audioPreviewIncentiveText", app.getAudioPreviewLoginMessage());
            startActivityForResult(iLogin, 1234);
        }
    };

    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.renvolia.framework.utils.Log.d("AUD onShareButtonListener()");

            // analytic event
            AnalyticsManager.getInstance().sendEvent("drawer", "share", null, 0L);

            // share preset
            String app_name = getString(R.string.app_name);
            // #APP# and #SHOW# are placeholders in the language strings, and #SHUTTLE_LINK#
            // receives the show's shuttleUrl, which is also passed separately as the share URL.
            String strSubject = app.getLanguageString("share_subject").replace("#APP#", app_name);
            String strShare = app.getLanguageString("share_listen_again_show_no_handle").replace("#SHOW#", show.title).replace("#SHUTTLE_LINK#", show.shuttleUrl);
            String strURL = show.shuttleUrl;

            // share
            app.share(getActivity(), strSubject, strShare, strURL);
        }
    };

    public View.OnClickListener onLoadMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.renvolia.framework.utils.Log.d("AUD onLoadMoreButtonListener()");
            // Does nothing when the feed reports no further page. Otherwise the spinner is posted
            // and the next page loads on the calling thread with no delay.
            if (audiblesFeed.hasNextPage()) {
                swpItems.post(new Runnable() {
                    @Override public void run() {
                        swpItems.setRefreshing(true);
                    }
                });

                startFeed(audiblesFeed.getNextPage());
            }
        }
    };

    public View.OnClickListener onSubscriptionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.renvolia.framework.utils.Log.d("AUD onSubscriptionButtonListener()");

            // The tag must be a ShowItem. The premium check comes first, then a logged-in user
            // toggles the subscription and anyone else is sent to login.
            ShowItem showItem = (ShowItem) v.getTag();

            if (showItem.isPremiumOnly && !app.isUserPremium()) {
                showPremiumDialog(0, showItem);
            } else {
                if (app.isUserLoggedIn()) {
                    // user logged in - toggle subscription
                    if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
                        SubscriptionsManager.getInstance().removeSubscription(showItem);
                    } else {
                        SubscriptionsManager.getInstance().addSubscription(showItem);
                    }
                    // refresh
                    audiblesAdapter.notifyDataSetChanged();

                } else {
                    // launch login activity
                    Intent iLogin = new Intent(getActivity(), LoginActivity.class);
                    iLogin.putExtra("fromSettings", true);
                    startActivityForResult(iLogin, 1234);
                }
            }

            // Recorded after the toggle, so when showItem is this fragment's show, a change made
            // here is not seen as a change since pause on the next onResume.
            subscribed = SubscriptionsManager.getInstance().hasSubscription(showItem);
        }
    };

    ///////////////////////////////
    // MEMBER CLASSES (PRIVATE) //
    /////////////////////////////


    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        // On failure the image is cleared and the postponed transition still starts. Returning
        // false leaves Glide's normal failure handling in place.
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("IMG", "onLoadFailed(2)");
            swpItems.setVisibility(View.VISIBLE);
            imgShow.setImageBitmap(null);
            startPostponedEnterTransition();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
            Log.d("IMG", "onResourceReady(2)");
            return false;
        }
    };

    /**
     * Receives the loaded drawable, shows the list container and image, and resumes the postponed
     * enter transition.
     */
    private BaseTarget<Drawable> target = new BaseTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Log.d("IMG", "onResourceReady(1)");
            swpItems.setVisibility(View.VISIBLE);
            imgShow.setImageDrawable(resource);
            startPostponedEnterTransition();
        }

        @Override
        public void getSize(SizeReadyCallback cb) {
            // Answers the size request at once with the original size.
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }
    };

    /**
     * Puts the show image back in front of the list for the exit animation. Any exception, such as
     * one from view fields that stayed null because no show was set, is ignored.
     */
    public void prepareExitTransition() {
        try {
            imgShow.setVisibility(View.VISIBLE);
            imgPremium.setVisibility(show.isPremiumOnly ? View.VISIBLE : View.INVISIBLE);
            recItems.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Returns whether the subscription state differs from the last recorded one and records the
     * new state, so a second call in a row returns false.
     */
    protected boolean isSubscriptionStateChangedSincePause() {
        boolean changed = (subscribed != SubscriptionsManager.getInstance().hasSubscription(show));
        subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
        return changed;
    }
}
