/*
 * Drives the main subscriptions page, which shows one of three layouts: episodes from subscribed
 * shows, a login prompt when the user is logged out, or an empty message with a browse button when
 * there are no subscriptions. onCreateView wires the three layouts and the adapter, registers with
 * SubscriptionsManager and sets the subscription filter to the first subscribed show.
 * SubscriptionsManager listener callbacks and Observer notifications from SubscriptionsPageManager
 * both lead to subscriptionsUpdated, which rebuilds the items and then picks the visible layout in
 * refresh. The page manager is observed only between onResume and onPause. Play taps start, pause
 * or resume a single on-demand episode.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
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

public class SubscriptionsFragment extends ListenFragment implements Observer, SubscriptionsManager.SubscriptionsListener {

    private static final String TAG = "SubscriptionsFragment";

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * when this fragment has no view.
     */
    private static SubscriptionsFragment instance;

    public static SubscriptionsFragment newInstance() {
        SubscriptionsFragment frag = new SubscriptionsFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }
    public static SubscriptionsFragment getInstance() {
        return instance;
    }

    private SubscriptionsPageManager subscriptionsPageManager = new SubscriptionsPageManager();

    private RecyclerView recItems;
    private ScrollView lytEmpty, lytLogin;

    private SubscriptionsAudiblesAdapter audiblesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions, container, false);

        lytEmpty = (ScrollView) rootView.findViewById(R.id.lytEmpty);

        // highlight the app name in the empty message
        final String emptyMsg = app.getLanguageString("show_subscriptions_none").replace("#APP_NAME#", app.getString(R.string.app_name));
        // Only the first occurrence of the app name is coloured, because indexOf returns the first
        // match; if the name is absent the message stays plain.
        final SpannableString emptyMsgSpan = new SpannableString(emptyMsg);
        // Any exception while styling is swallowed, leaving the message unstyled rather than
        // failing view creation.
        try {
            if (emptyMsg.contains(app.getString(R.string.app_name))) {
                final int start = emptyMsg.indexOf(app.getString(R.string.app_name));
                final int end = start + app.getString(R.string.app_name).length();
                emptyMsgSpan.setSpan(new ForegroundColorSpan(app.getAppColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ignored) {
        }
        ((TextView) lytEmpty.findViewById(R.id.txtEmpty)).setText(emptyMsgSpan);

        lytEmpty.findViewById(R.id.lytButton).setOnClickListener(onBrowseShowsButtonListener);
        ((CardView) lytEmpty.findViewById(R.id.btnEmpty)).setCardBackgroundColor(app.getAppBackgroundColor());
        ((TextView) lytEmpty.findViewById(R.id.txtTitle)).setText(app.getLanguageString("show_subscriptions_none_button"));

        ((lytEmpty.findViewById(R.id.lytButton))).setOnClickListener(onBrowseShowsButtonListener);

        lytLogin = (ScrollView) rootView.findViewById(R.id.lytLogin);
        ((TextView) lytLogin.findViewById(R.id.txtLogin)).setText(app.getLanguageString("show_subscriptions_login"));
        ((CardView) lytLogin.findViewById(R.id.btnLogin)).setCardBackgroundColor(app.getAppBackgroundColor());
        ((TextView) lytLogin.findViewById(R.id.txtTitle)).setText(app.getLanguageString("show_subscriptions_login_button"));
        (lytLogin.findViewById(R.id.lytButton)).setOnClickListener(onLoginButtonListener);

        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        // Items are computed before the adapter exists, so the first submitList already has data.
        subscriptionsPageManager.updateItems();

        audiblesAdapter = new SubscriptionsAudiblesAdapter();
        audiblesAdapter.submitList(subscriptionsPageManager.getItems());
        audiblesAdapter.setAudibleButtonListener(onOptionsButtonListener);
        audiblesAdapter.setPlayButtonListener(onPlayButtonListener);
        audiblesAdapter.setOptionsButtonListener(onOptionsButtonListener);
        audiblesAdapter.setSubscriptionFilterAllButtonListener(onSubscriptionFilterAllButtonListener);

        final LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(RecyclerView.VERTICAL);

        recItems.setHasFixedSize(false);

        recItems.setLayoutManager(llm);

        recItems.setAdapter(audiblesAdapter);

        // The listener is added before the filter is set, so any notification raised by
        // setSubscriptionFilter already reaches this fragment.
        SubscriptionsManager.getInstance().addListener(this);
        SubscriptionsManager.getInstance().setSubscriptionFilter(SubscriptionsManager.getInstance().getFirstSubscribedShow());

        instance = this;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;

        // The feed is started in onResume but stopped only here, so pausing keeps it running until
        // the view is destroyed. The listener added in onCreateView is removed here.
        SubscriptionsManager.getInstance().removeListener(this);
        SubscriptionsManager.getInstance().stopAudiblesFeed();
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
        // Other Observables are ignored; only the page manager's notifications trigger a rebuild.
        if (o == subscriptionsPageManager) {
            subscriptionsUpdated();
        }
    }

    /*
     * life methods
     */

    @Override
    public void onPause() {
        super.onPause();

        // Paired with addObserver in onResume, so page manager notifications are handled only
        // while the fragment is resumed.
        subscriptionsPageManager.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        subscriptionsPageManager.addObserver(this);
        // Forces every row to rebind with current data when the fragment comes back to the
        // foreground.
        audiblesAdapter.notifyDataSetChanged();
        SubscriptionsManager.getInstance().startAudiblesFeed();

        refresh();
    }

    /*
     * click listeners
     */

    public View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            final AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();

            Log.d("AUD onPlayButtonListener()");
            Log.d("AUD onDemandItem: " + onDemandItem.toString());

            // The premium check comes first, so a non-premium user tapping a premium-only episode
            // sees the dialog and playback is never touched; an expired episode falls through both
            // branches and the tap does nothing.
            if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            } else if (!onDemandItem.isExpired()) {
                if (app.isPlaying()) {
                    app.stopStreaming();
                }

                // Haptic feedback is given only when switching to a different episode, not when
                // toggling the one already selected.
                if (!app.isOnDemandSelected(onDemandItem)) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                // Tapping the selected, playing episode toggles pause instead of restarting it;
                // the analytics event is sent only when the toggle leaves playback paused.
                if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                    app.pauseResumeOnDemand();
                    if (app.isOnDemandPaused()){
                        AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(),0);
                    }
                } else {
                    AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(),0);

                    app.stopOnDemand();

                    // The playlist is replaced by this single episode at index 0 before
                    // initOnDemand reads it.
                    app.playlist.clear();
                    app.playlist.add(onDemandItem);
                    app.playlistIdx = 0;

                    int playPos = 0;
                    updateNowPlaying();

                    // Playback is initialised at position 0; the resume position computed below is
                    // passed to startOnDemand instead.
                    app.initOnDemand(app.playlist, playPos, false);

                    final OnDemandInfo onDemandInfo = app.getOnDemandInfo(onDemandItem.id);
                    if (onDemandInfo != null) {
                        playPos = onDemandInfo.position;
                        // Resumes 15000 before the saved position, but restarts from 0 near either
                        // end; e.g. position 40000 of duration 100000 gives 25000, position 90000
                        // gives 0 because it is past 85000, and position 10000 gives 0 because it
                        // is not above 15000.
                        if (playPos > 15000) {
                            playPos -= 15000;

                            if (onDemandInfo.position > onDemandInfo.duration - 15000) {
                                playPos = 0;
                            }
                        } else {
                            playPos = 0;
                        }
                    }

                    app.startOnDemand(playPos);
                }
            }
        }
    };

    public View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final EpisodePreviewDialogFragment epd = EpisodePreviewDialogFragment.newInstance();

            final AudibleOnDemandItem item = (AudibleOnDemandItem) view.getTag();
            epd.setEpisode(item);
            // The show is looked up by the episode's show name in the app's shows feed.
            epd.setShow(app.showsFeed.getShowItemByName(item.getShow()));
            epd.setOnPlayClickListener(onPlayButtonListener);

            epd.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };

    public View.OnClickListener onSubscriptionFilterAllButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            addFragmentOnTopWithFade(SubscriptionsAllFragment.newInstance(), false);
        }
    };

    public View.OnClickListener onLoginButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            // Launches login with request code 1234; on returning, onResume calls refresh, which
            // swaps the login layout for the list or the empty message.
            startActivityForResult(intent, 1234);
        }
    };

    public View.OnClickListener onBrowseShowsButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // MainActivity's static instance can be null, so the page switch is skipped in that
            // case.
            if (MainActivity.getInstance() != null) {
                ((MainActivity) MainActivity.getInstance()).switchPage(2, true);
            }
        }
    };

    /*
     * subscriptions listener
     */

    @Override
    public void subscriptionsUpdated() {
        // Posting to recItems defers the rebuild to the UI thread's message queue, so the adapter
        // and visibility changes run after the current callback returns.
        recItems.post(new Runnable() {
            public void run() {
                subscriptionsPageManager.updateItems();
                audiblesAdapter.submitList(subscriptionsPageManager.getItems());
                refresh();
            }
        });
    }

    @Override
    public void subscriptionsFilterUpdated() {
        // A change of filter restarts the audibles feed so it follows the new filter.
        SubscriptionsManager.getInstance().startAudiblesFeed();

    }

    /*
     * other methods
     */

    private void refresh() {
        // Checks run in priority order, so exactly one of the three layouts is visible: logged out
        // wins over no subscriptions, which wins over the list.
        if (!app.isUserLoggedIn()) {
            lytLogin.setVisibility(View.VISIBLE);
            lytEmpty.setVisibility(View.GONE);
            recItems.setVisibility(View.GONE);
        } else if (!SubscriptionsManager.getInstance().hasSubscriptions()) {
            lytEmpty.setVisibility(View.VISIBLE);
            lytLogin.setVisibility(View.GONE);
            recItems.setVisibility(View.GONE);
        } else {
            recItems.setVisibility(View.VISIBLE);
            lytEmpty.setVisibility(View.GONE);
            lytLogin.setVisibility(View.GONE);
        }
    }

    public void scrollToTop() {
        Log.d("SCR scrollToTop()");
    }

}
