/*
 * Shows the user's subscribed audibles, or a login prompt or an empty-state prompt in their place,
 * choosing one of the three from login state and whether SubscriptionsManager has any
 * subscriptions. SubscriptionsPageManager builds the item list, which is handed to a
 * SubscriptionsAudiblesAdapter inside a vertical RecyclerView. Changes arrive on two paths, as an
 * Observer of the page manager (registered in onResume, removed in onPause) and as a
 * SubscriptionsManager listener (registered in onCreateView, removed in onDestroyView), and both
 * end in subscriptionsUpdated. Click listeners on the rows and prompts start playback, open an
 * episode preview, open the all-subscriptions page, start login or switch the main page.
 */
package com.bratebex.listen.controller.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.adapter.SubscriptionsAudiblesAdapter;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.SubscriptionsPageManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.utils.Log;

import java.util.Observable;
import java.util.Observer;

public class SubscriptionsOldFragment extends ListenFragment implements Observer, SubscriptionsManager.SubscriptionsListener {
    private static final String TAG = "SubscriptionsOldFragment";

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * whenever no view exists.
     */
    private static SubscriptionsOldFragment instance;

    private RecyclerView recItems;
    private SubscriptionsAudiblesAdapter audiblesAdapter;
    /**
     * Each fragment holds its own page manager, which owns the list that is submitted to the
     * adapter.
     */
    private SubscriptionsPageManager subscriptionsPageManager = new SubscriptionsPageManager();
    private ScrollView lytEmpty;
    private ScrollView lytLogin;

    public static SubscriptionsOldFragment newInstance () {
        SubscriptionsOldFragment fragment = new SubscriptionsOldFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static SubscriptionsOldFragment getInstance () {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions, container, false);

        // empty layout

        lytEmpty = (ScrollView) rootView.findViewById(R.id.lytEmpty);

        // Colour the app name in the app colour
        String subscriptions_none = app.getLanguageString("show_subscriptions_none").replace("#APP_NAME#", app.getString(R.string.app_name));
        // The placeholder has already been replaced, so the first occurrence of the app name is
        // coloured; e.g. a name of length 6 found at index 10 gets a span from 10 to 16, end
        // exclusive. Any exception is swallowed and leaves the text uncoloured.
        Spannable wordtoSpan = new SpannableString(subscriptions_none);
        try {
            if (subscriptions_none.contains(app.getString(R.string.app_name))) {
                int indexAppNameStart = subscriptions_none.indexOf(app.getString(R.string.app_name));
                int indexAppNameEnd = indexAppNameStart + app.getString(R.string.app_name).length();
                wordtoSpan.setSpan(new ForegroundColorSpan(app.getAppColor()), indexAppNameStart, indexAppNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) { }

        TextView txtEmpty = (TextView) lytEmpty.findViewById(R.id.txtEmpty);
        txtEmpty.setText(wordtoSpan);
        lytEmpty.findViewById(R.id.lytButton).setOnClickListener(onBrowseShowsButtonListener);

        // Colorize the button
        CardView btnEmpty = (CardView) lytEmpty.findViewById(R.id.btnEmpty);
        btnEmpty.setCardBackgroundColor(app.getAppBackgroundColor());

        TextView txtTitle = (TextView) (TextView) lytEmpty.findViewById(R.id.txtTitle);
        txtTitle.setText(app.getLanguageString("show_subscriptions_none_button"));
        lytEmpty.findViewById(R.id.lytButton).setOnClickListener(onBrowseShowsButtonListener);

        // login layout

        lytLogin = (ScrollView) rootView.findViewById(R.id.lytLogin);

        TextView txtLogin = (TextView) lytLogin.findViewById(R.id.txtLogin);
        txtLogin.setText(app.getLanguageString("show_subscriptions_login"));

        // Colorize the button
        CardView btnLogin = (CardView) lytLogin.findViewById(R.id.btnLogin);
        btnLogin.setCardBackgroundColor(app.getAppBackgroundColor());

        TextView loginTitle = (TextView) (TextView) lytLogin.findViewById(R.id.txtTitle);
        loginTitle.setText(app.getLanguageString("show_subscriptions_login_button"));
        lytLogin.findViewById(R.id.lytButton).setOnClickListener(onLoginButtonListener);

        // summary view

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);
        // Items are rebuilt before the adapter is created so the list already has content on first
        // layout.
        subscriptionsPageManager.updateItems();
        audiblesAdapter = new SubscriptionsAudiblesAdapter();
        audiblesAdapter.submitList(subscriptionsPageManager.getItems());
        // A tap on the row body goes to the same listener as the options button, so both open the
        // episode preview.
        audiblesAdapter.setAudibleButtonListener(onOptionsButtonListener);
        audiblesAdapter.setPlayButtonListener(onPlayButtonListener);
        audiblesAdapter.setOptionsButtonListener(onOptionsButtonListener);
        audiblesAdapter.setSubscriptionFilterAllButtonListener(onSubscriptionFilterAllButtonListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(app);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(linearLayoutManager);
        recItems.setAdapter(audiblesAdapter);

        // manager

        SubscriptionsManager.getInstance().addListener(this);

        // Assigned only after every view field is set, so code that reaches the fragment through
        // getInstance never sees null views.
        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        instance = null;

        // Stops the audibles feed that onResume starts. The listener added to SubscriptionsManager
        // in onCreateView is removed here.
        SubscriptionsManager.getInstance().removeListener(this);
        SubscriptionsManager.getInstance().stopAudiblesFeed();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops page-manager notifications while paused; onResume registers again and then calls
        // refresh, so changes missed in between still show up.
        subscriptionsPageManager.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order on resume: observe, redraw the current list, start the feed, then pick which of
        // the three views is visible. The feed started here is stopped only in onDestroyView, not
        // in onPause.
        subscriptionsPageManager.addObserver(this);
        audiblesAdapter.notifyDataSetChanged();

        SubscriptionsManager.getInstance().startAudiblesFeed();
        refresh();
    }

    // Observer methods

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored.
        if (o == subscriptionsPageManager) {
            subscriptionsUpdated();
        }
    }

    // SubscriptionListener methods

    @Override
    public void subscriptionsUpdated () {
        // View.post runs the block on the UI thread, so this callback may be triggered from any
        // thread; the list is rebuilt, resubmitted, and then visibility is chosen again.
        recItems.post(new Runnable() {
            @Override
            public void run() {
                subscriptionsPageManager.updateItems();
                audiblesAdapter.submitList(subscriptionsPageManager.getItems());
                refresh();
            }
        });
    }

    @Override
    public void subscriptionsFilterUpdated () {
        // Only restarts the feed; the list on screen changes when subscriptionsUpdated runs next.
        SubscriptionsManager.getInstance().startAudiblesFeed();
    }

    /**
     * Exactly one of the three views ends up visible. A logged-out user always sees the login
     * view, whether or not subscriptions exist.
     */
    private void refresh () {

        // show

        if (!app.isUserLoggedIn()) {
            lytLogin.setVisibility(View.VISIBLE);
            lytEmpty.setVisibility(View.GONE);
            recItems.setVisibility(View.GONE);
        } else {
            if (!SubscriptionsManager.getInstance().hasSubscriptions()) {
                lytEmpty.setVisibility(View.VISIBLE);
                lytLogin.setVisibility(View.GONE);
                recItems.setVisibility(View.GONE);
            } else {
                recItems.setVisibility(View.VISIBLE);
                lytEmpty.setVisibility(View.GONE);
                lytLogin.setVisibility(View.GONE);
            }
        }
    }

    // onPlayButtonListener

    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v)
        {
            // onDemandItem

            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();

            // logging

            Log.d("AUD onPlayButtonListener()");
            Log.d("AUD onDemandItem: " + onDemandItem.toString());

            // Playback is allowed for premium users or for items not marked premium-only;
            // otherwise the premium dialog opens for the show found by name. An expired item does
            // nothing on tap.
            if (app.isUserPremium() || !onDemandItem.isPremiumOnly) {
                if (!onDemandItem.isExpired()) {

                    // stop audio stream

                    if (app.isPlaying())
                        app.stopStreaming();

                    // play on demand item

                    if (!app.isOnDemandSelected(onDemandItem))
                        v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
                    // Tapping the item already selected while it plays toggles pause, and the
                    // analytics event is sent only when the toggle leaves it paused. Any other
                    // case, including a paused selected item, restarts playback from scratch.
                    // Haptic feedback fires only when a different item is tapped.
                    if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                        app.pauseResumeOnDemand();
                        if (app.isOnDemandPaused())
                            AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                    } else {
                        AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                        app.stopOnDemand();
                        // The playlist is replaced by this single item at index 0 before
                        // initOnDemand reads it.
                        app.playlist.clear();
                        app.playlist.add(onDemandItem);
                        app.playlistIdx = 0;
                        updateNowPlaying();
                        app.initOnDemand(app.playlist, 0, false);
                        OnDemandInfo info = app.getOnDemandInfo(onDemandItem.id);
                        // Example: a saved position of 60000 ms on a 300000 ms item starts at
                        // 45000. A position of 15000 or less, or one within the last 15000 ms
                        // (above 285000 here), starts at 0. Without saved info the item also
                        // starts at 0.
                        int startPosition = 0;
                        // resume 15 seconds before the saved position
                        if (info != null && info.position > 15000 && info.position <= info.duration - 15000)
                            startPosition = info.position - 15000;
                        app.startOnDemand(startPosition);
                    }
                }
            } else
                showPremiumDialog(0, app.showsFeed.getShowItemByName (onDemandItem.show));



        }
    };

    // onOptionsButtonListener

    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // episode preview

            EpisodePreviewDialogFragment episodePreviewDialogFragment = EpisodePreviewDialogFragment.newInstance();
            // Play inside the preview reuses onPlayButtonListener, so the premium and expiry rules
            // above apply there too.
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
            episodePreviewDialogFragment.setEpisode(onDemandItem);
            episodePreviewDialogFragment.setShow(app.showsFeed.getShowItemByName (onDemandItem.getShow()));
            episodePreviewDialogFragment.setOnPlayClickListener(onPlayButtonListener);
            episodePreviewDialogFragment.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    // onSubscriptionFilterAllButtonListener

    public View.OnClickListener onSubscriptionFilterAllButtonListener = new View.OnClickListener() {

        // Opens SubscriptionsAllFragment on top of this one with a fade.
        @Override
        public void onClick(View v)
        {
            // load all subscriptions fragment

            addFragmentOnTopWithFade(SubscriptionsAllFragment.newInstance(), false);
        }
    };

    // onLoginButtonListener

    public View.OnClickListener onLoginButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // This class does not override onActivityResult. When the user returns, onResume calls
            // refresh, which swaps the login view out once the user is logged in.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            startActivityForResult(intent, 1234);
        }
    };

    // onBrowseShowsButtonListener

    public View.OnClickListener onBrowseShowsButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Does nothing when no MainActivity instance is available.
            if (MainActivity.getInstance() != null)
                ((MainActivity) MainActivity.getInstance()).switchPage(2, true);
        }
    };

    public void scrollToTop ()
    {
        Log.d("SCR scrollToTop()");
    }
}
