/*
 * Shows the detail screen for one video event passed in through the "videoEventItem" intent extra.
 * The screen holds the title, hero image, start date and description, a horizontal strip of
 * further events and a vertical list of highlights. update() uses the event's phase (post, live or
 * pre) and the user's premium and login state to decide which badges show and what the main button
 * says and opens. It reruns every ten seconds through handler and progressTimer while the screen
 * is resumed. Clicks open the login screen (request 1234), the video player (request 1242), the
 * premium dialog, or another copy of this screen for a related event. watchingLiveStream carries
 * whether the last playback was live into onActivityResult, where a successful return may open the
 * promo screen.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.adapter.VideoEventAdapter;
import com.bratebex.listen.controller.adapter.VideoHighlightAdapter;
import com.bratebex.listen.controller.adapter.VideoOdEventAdapter;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.view.AimButton;

import java.util.List;

/**
 * Uses app, listenApp, thisActivity, handler, showPremiumDialog and clearActivityStackReceiver
 * from ListenActivity without declaring them here.
 */
public class VideoEventActivity extends ListenActivity {

    private static final String TAG = VideoEventActivity.class.getSimpleName();

    private Toolbar tlbMain;

    private SpeedLinearLayoutManager videoEventsLayoutManager;
    private VideoEventAdapter videoEventAdapter;
    private VideoHighlightAdapter videoHighlightAdapter;

    /**
     * Read once in onCreate and dereferenced by update() and the listeners, so it must be non-null
     * before any of them runs.
     */
    private VideoEventItem videoEventItem = null;
    /**
     * Login state seen at creation; onResume compares it with the current state to notice a login
     * that happened while the screen was hidden, then sets it true so that change is seen only
     * once.
     */
    private boolean loggedIn = false;
    /**
     * True after Watch now on an event that was live at the click, false after a highlight;
     * onActivityResult reads it to decide whether to show the promo.
     */
    private boolean watchingLiveStream = false;

    private RecyclerView recItems;
    private RecyclerView recHighlightItems;

    /**
     * update() attaches this to the main button, and while live also to the play image, whenever
     * the event requires login and the user is signed out.
     */
    private View.OnClickListener onSignInListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onSignInListener()");
            login();
        }
    };

    /**
     * Given to the more-events adapter in onCreate; the clicked view's tag must hold a
     * VideoEventItem, which opens a new instance of this same activity.
     */
    public View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onVideoEventButtonListener()");

            final Intent videoEventIntent = new Intent(thisActivity, VideoEventActivity.class);

            final VideoEventItem videoEventItem = (VideoEventItem) v.getTag();
            videoEventIntent.putExtra("videoEventItem", videoEventItem);

            startActivity(videoEventIntent);
        }
    };

    private View.OnClickListener onWatchNowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onWatchNowListener()");

            // Takes the phase at the moment of the click, so an event that turned post between
            // refreshes counts as not live and will not trigger the promo.
            watchingLiveStream = videoEventItem.isLive();

            final Intent videoPlayIntent = new Intent(thisActivity, VideoPlayerActivity.class);
            videoPlayIntent.putExtra("videoEventItem", videoEventItem);
            // Request code 1242 is the player case handled in onActivityResult.
            startActivityForResult(videoPlayIntent, 1242);
        }
    };

    private View.OnClickListener onPremiumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onPremiumListener()");

            showPremiumDialog(0);
        }
    };

    public View.OnClickListener onVideoHighlightButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onVideoHighlightButtonListener()");

            final EventsVideo videoHighlightItem = (EventsVideo) v.getTag();
            // Premium is checked before login, so a signed-out non-premium user on a premium-only
            // event sees the premium dialog, not the login screen. Unlike update(), this check
            // does not consult listenApp.isAppPremium().
            if (videoEventItem.isPremiumOnly && !listenApp.isUserPremium()) {
                showPremiumDialog(0);
            }
            else if (!listenApp.isUserLoggedIn() && videoHighlightItem.isLoginRequired()) {
                login();
            }
            else {
                // A highlight is never treated as live playback, so returning from it never shows
                // the promo.
                watchingLiveStream = false;

                final Intent videoPlayIntent = new Intent(thisActivity, VideoPlayerActivity.class);
                videoPlayIntent.putExtra("videoHighlightItem", videoHighlightItem);
                startActivityForResult(videoPlayIntent, 1242);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_event);

        // Nothing below runs on this path, including receiver registration, which is why onDestroy
        // wraps unregisterReceiver in a try.
        if ((app == null) || !app.frameworkInitialised) return;

        tlbMain = findViewById(R.id.tlbMain);
        // Aggregator apps use the app-wide colour; otherwise the toolbar takes the currently
        // selected station's background colour.
        if (listenApp.isAggregator()) {
            tlbMain.setBackgroundColor(listenApp.getAppColor());
        }
        else {
            tlbMain.setBackgroundColor(listenApp.getCurrentStationBackgroundColor());
        }
        setSupportActionBar(tlbMain);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();

        // If the extra is missing, none of the event views are filled; only the login state and
        // the receiver are set up.
        videoEventItem = (VideoEventItem)extras.getSerializable("videoEventItem");
        if (videoEventItem != null) {
            Log.d(TAG, "videoEventItem: " + videoEventItem.toString());

            ((TextView) findViewById(R.id.txtToolbar)).setText(videoEventItem.getTitle());
            GlideApp.with(app)
                    .load(videoEventItem.getImageHeroSmallUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into((ImageView) findViewById(R.id.imgEvent));

            ((TextView) findViewById(R.id.txtEventTitle)).setText(videoEventItem.getTitle());
            ((TextView) findViewById(R.id.txtEventDate)).setText(videoEventItem.getLiveStartAtDate());

            final String description = videoEventItem.getDescription();
            // Both the heading and the body are hidden for a null or empty description, so no
            // empty "about" section is left.
            if ((description == null) || description.isEmpty()) {
                ((TextView) findViewById(R.id.txtAbout)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtDescription)).setVisibility(View.GONE);
            }
            else {
                ((TextView) findViewById(R.id.txtAbout)).setText(listenApp.getLanguageString("video_about"));
                ((TextView) findViewById(R.id.txtDescription)).setText(videoEventItem.getDescription());
            }

            recItems = findViewById(R.id.recItems);

            // An empty or null list hides the whole "more videos" section, heading included.
            final List<VideoEventItem> videoEventItems = VideoManager.getInstance().getMoreEvents(videoEventItem);
            if ((videoEventItems != null) && (videoEventItems.size() > 0)) {
                ((TextView) findViewById(R.id.txtMore)).setText(listenApp.getLanguageString("video_more_videos"));

                videoEventsLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
                videoEventsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

                recItems.setHasFixedSize(true);
                // The list does not act as a nested-scrolling child, so scroll gestures are not
                // shared with an enclosing scrolling parent.
                recItems.setNestedScrollingEnabled(false);
                recItems.setLayoutManager(videoEventsLayoutManager);

                videoEventAdapter = new VideoOdEventAdapter(videoEventItems);
                videoEventAdapter.setEventButtonListener(onVideoEventButtonListener);
                recItems.setAdapter(videoEventAdapter);
            }
            else {
                ((TextView) findViewById(R.id.txtMore)).setVisibility(View.GONE);
                recItems.setVisibility(View.GONE);
            }

            final List<EventsVideo> eventsVideoItems = videoEventItem.getHighlights();
            final TextView txtHighlights = findViewById(R.id.txtHighlights);
            recHighlightItems = (RecyclerView) findViewById(R.id.recHighlightItems);
            // Visibility is set explicitly in both branches, so the section does not depend on the
            // layout's default state.
            if ((eventsVideoItems != null) && (eventsVideoItems.size() > 0)) {
                txtHighlights.setVisibility(View.VISIBLE);
                txtHighlights.setText(listenApp.getLanguageString("video_highlights"));

                recHighlightItems.setVisibility(View.VISIBLE);

                final LinearLayoutManager highlightmLayoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
                highlightmLayoutManager.setOrientation(RecyclerView.VERTICAL);

                recHighlightItems.setHasFixedSize(true);
                recHighlightItems.setNestedScrollingEnabled(false);
                recHighlightItems.setLayoutManager(highlightmLayoutManager);

                videoHighlightAdapter = new VideoHighlightAdapter(eventsVideoItems);
                videoHighlightAdapter.setVideoButtonListener(onVideoHighlightButtonListener);
                recHighlightItems.setAdapter(videoHighlightAdapter);
            }
            else {
                txtHighlights.setVisibility(View.GONE);
                recHighlightItems.setVisibility(View.GONE);
            }

            // This first update() also queues the first progressTimer run through its trailing
            // postDelayed.
            update();
        }

        loggedIn = listenApp.isUserLoggedIn();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver that
        // clears this screen.
        registerReceiver(clearActivityStackReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();

        // Stops the ten-second refresh while the screen is not visible.
        stopTimer();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();

        // Refreshes at once on every resume, so a login or premium purchase done on another screen
        // changes the buttons on return.
        startTimer();

        // The login transition is only recorded and logged here; the button change itself comes
        // from the update() inside startTimer.
        if (!loggedIn && listenApp.isUserLoggedIn()) {
            loggedIn = true;

            Log.d(TAG, "Should we start the video now?");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        try {
            // Registration is skipped by the early return in onCreate, so unregistering can throw;
            // the exception is logged instead of crashing the teardown.
            unregisterReceiver(clearActivityStackReceiver);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

        super.onActivityResult(requestCode, resultCode, intent);

        // Codes match those passed to startActivityForResult in login() (1234) and the playback
        // listeners (1242).
        switch (requestCode) {

            case 1234:
                Log.d(TAG, "LOGIN_ACTIVITY_ID");

                // A login result only logs; the new login state reaches the UI through onResume's
                // update().
                if (resultCode == RESULT_OK) {

                    Log.d(TAG, "RESULT_OK");

                }
                else {

                    Log.e(TAG, "RESULT_CANCEL");

                }
                break;

            case 1242:

                Log.d(TAG, "VIDEO_ACTIVITY_ID");

                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "RESULT_OK");

                    Log.d(TAG, "watchingLiveStream: " + watchingLiveStream);

                    // The promo is offered only after a successful return from live playback, and
                    // showPromo further requires the event to enable it.
                    if (watchingLiveStream) {
                        showPromo();
                    }
                }
                else {
                    Log.e(TAG, "RESULT_CANCEL");
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pure delegation; key handling is unchanged from the parent.
        return super.onKeyDown(keyCode, event);
    }

    public void onShareButtonListener(View v) {
        Log.d(TAG, "onShareButtonListener()");

        String videoEventShare = listenApp.getLanguageString("video_event_share");

        final int appId = listenApp.getAppIdNo();
        final int stationId = listenApp.getStationIdNo();

        // update() shows the share button only when this link is non-null, so the replace calls
        // below get a real link to insert.
        String shuttleLinkUrl = videoEventItem.getShuttleLinkUrl(appId, stationId);

        // Fills the localised template's placeholders. For example, "#EVENT_TITLE# on
        // #BRAND_NAME#: #SHUTTLE_LINK#" gets the title, brand name and link.
        videoEventShare = videoEventShare.replace("#EVENT_TITLE#", videoEventItem.getTitle());
        videoEventShare = videoEventShare.replace("#BRAND_NAME#", listenApp.getBrandName());
        videoEventShare = videoEventShare.replace("#SHUTTLE_LINK#", shuttleLinkUrl);

        Log.d(TAG, "videoEventShare: " + videoEventShare);

        listenApp.share(this, videoEventItem.getTitle(), videoEventShare, shuttleLinkUrl);
    }

    public void startTimer() {
        Log.d(TAG, "startTimer()");

        // update() below posts progressTimer again, so each resume can leave two pending runs,
        // each of which reposts itself; stopTimer's removeCallbacks clears every pending post.
        handler.postDelayed(progressTimer, 10 * 1000);

        update();
    }

    public void stopTimer() {
        Log.d(TAG, "stopTimer()");

        // Removes all queued posts of progressTimer, whether they came from startTimer or from
        // update().
        handler.removeCallbacks(progressTimer);
    }

    /**
     * Calls update(), which reposts this same runnable ten seconds ahead, forming the refresh loop
     * until stopTimer runs.
     */
    private Runnable progressTimer = new Runnable() {

        @Override
        public void run() {
            update();
        }
    };

    /**
     * Rebuilds all phase-, premium- and login-dependent state from scratch on each call, because
     * the event can move from pre to live to post while the screen is open.
     */
    private void update() {
        final TextView txtEventDate = findViewById(R.id.txtEventDate);
        final LinearLayout lytEventStreamStatus = findViewById(R.id.lytEventStreamStatus);
        final TextView txtEventStreamStatus = findViewById(R.id.txtEventStreamStatus);
        final ImageView imgButtonPlay = findViewById(R.id.imgButtonPlay);
        final ImageView imgPlayEvent = findViewById(R.id.imgPlayEvent);
        final LinearLayout lytLive = findViewById(R.id.lytLive);
        final CardView carButton = findViewById(R.id.carButton);
        final TextView txtButton = findViewById(R.id.txtButton);
        final FrameLayout lytButton = findViewById(R.id.lytButton);
        final AimButton button = findViewById(R.id.btnShare);
        final CardView carPremiumButton = findViewById(R.id.carPremiumButton);
        final TextView txtPremiumButton = findViewById(R.id.txtPremiumButton);
        final FrameLayout lytPremiumButton = findViewById(R.id.lytPremiumButton);

        // VideoManager draws the heading and the stream-status strip from the same event so they
        // stay consistent with the list screens.
        VideoManager.getInstance().updateHeading(findViewById(R.id.lytHeading), videoEventItem);

        VideoManager.getInstance().updateLiveStreamStatus(lytEventStreamStatus, txtEventStreamStatus, videoEventItem);

        // The share button appears only when the event yields a link for this app and station ids.
        button.setVisibility(videoEventItem.getShuttleLinkUrl(listenApp.getAppIdNo(), listenApp.getStationIdNo()) != null ? View.VISIBLE : View.GONE);

        // The tag stores the event on the button area; this screen's own listeners read the event
        // from the videoEventItem field instead.
        lytButton.setTag(videoEventItem);
        carButton.setCardBackgroundColor(videoEventItem.getHighlightColor());
        carPremiumButton.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));

        /* POST | LIVE | PRE */
        if (videoEventItem.isPost()) {
            // Post: the event is over, so the date, live badge and large play image are hidden.
            txtEventDate.setVisibility(View.GONE);
            lytLive.setVisibility(View.GONE);
            imgPlayEvent.setVisibility(View.GONE);
        }
        else if (videoEventItem.isLive()) {
            // Live: the badge and play image show; the start date no longer matters.
            lytLive.setVisibility(View.VISIBLE);
            txtEventDate.setVisibility(View.GONE);
            imgPlayEvent.setVisibility(View.VISIBLE);
        }
        else {
            // Pre: only the start date shows.
            lytLive.setVisibility(View.GONE);
            txtEventDate.setVisibility(View.VISIBLE);
            imgPlayEvent.setVisibility(View.GONE);
        }

        findViewById(R.id.imgPremium).setVisibility(videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);

        // The premium gate needs all three conditions. For example, a premium-only event in a
        // premium app with a non-premium user blocks play; the same event in a non-premium app
        // plays normally.
        if (videoEventItem.isPremiumOnly && listenApp.isAppPremium() && !listenApp.isUserPremium()) {
            carButton.setVisibility(View.GONE);
            imgButtonPlay.setVisibility(View.GONE);

            findViewById(R.id.txtPremiumInfo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtPremiumInfo)).setText(listenApp.getLanguageString("premium_video_event_info"));

            carPremiumButton.setVisibility(View.VISIBLE);
            lytPremiumButton.setOnClickListener(onPremiumListener);

            // The large play image also leads to the premium dialog, so no path to playback
            // remains open.
            imgPlayEvent.setOnClickListener(onPremiumListener);

            final PremiumInfoItem premiumInfoItem = listenApp.premiumInfoFeed.getPremiumInfoItem();
            // The button offers the trial wording when a trial is available and the activation
            // wording otherwise.
            if (listenApp.isTrialAvailable()) {
                txtPremiumButton.setText(premiumInfoItem.premiumButtonTrial);
            }
            else {
                txtPremiumButton.setText(premiumInfoItem.premiumButtonActivate);
            }
        }
        else {
            findViewById(R.id.txtPremiumInfo).setVisibility(View.GONE);
            carPremiumButton.setVisibility(View.GONE);

            // After the event, the main card is hidden, yet its text and listener are still set
            // for the signed-in or signed-out case.
            if (videoEventItem.isPost()) {
                carButton.setVisibility(View.GONE);
                imgButtonPlay.setVisibility(View.GONE);

                if (videoEventItem.isLoginRequired && !listenApp.isUserLoggedIn()) {
                    txtButton.setText(listenApp.getLanguageString("video_sign_in_before"));
                    lytButton.setOnClickListener(onSignInListener);
                }
                else {
                    txtButton.setText(listenApp.getLanguageString("video_watch_on_demand"));
                    lytButton.setOnClickListener(onWatchNowListener);
                }
            }
            else if (videoEventItem.isLive()) {
                carButton.setVisibility(View.VISIBLE);
                imgButtonPlay.setVisibility(View.VISIBLE);

                // Live events that require login send signed-out users to sign in from both the
                // button and the play image.
                if (videoEventItem.isLoginRequired && !listenApp.isUserLoggedIn()) {
                    txtButton.setText(listenApp.getLanguageString("video_sign_in_during"));
                    lytButton.setOnClickListener(onSignInListener);
                    imgPlayEvent.setOnClickListener(onSignInListener);
                }
                else {
                    txtButton.setText(listenApp.getLanguageString("video_watch_live"));
                    lytButton.setOnClickListener(onWatchNowListener);
                    imgPlayEvent.setOnClickListener(onWatchNowListener);
                }
            }
            else {
                // Before the event there is nothing to play; only signed-out users get a button,
                // which offers sign-in ahead of the start.
                imgButtonPlay.setVisibility(View.GONE);

                if (listenApp.isUserLoggedIn()) {
                    carButton.setVisibility(View.GONE);
                }
                else {
                    carButton.setVisibility(View.VISIBLE);
                    txtButton.setText(listenApp.getLanguageString("video_sign_in_before"));
                    lytButton.setOnClickListener(onSignInListener);
                }
            }
        }

        // The null check guards the reschedule; each run queues the next refresh ten seconds
        // later.
        if (handler != null) handler.postDelayed(progressTimer, 10 * 1000);
    }

    private void login() {
        Log.d(TAG, "login()");

        // Records that the login screen was opened, tagged with the event title and a value of 1.
        AnalyticsManager.getInstance().sendEvent("event", "view_event_login_screen", videoEventItem.title, 1L);

        final Intent loginIntent = new Intent(thisActivity, LoginActivity.class);
        loginIntent.putExtra("fromSettings", true);
        loginIntent.putExtra("showEventFlow", true);
        // Request code 1234 lands in the login case of onActivityResult.
        startActivityForResult(loginIntent, 1234);
    }

    private void showPromo() {
        // Events without the live popup enabled never open the promo, even after live playback.
        if (!videoEventItem.isLivePopupEnabled) {
            return;
        }

        final Intent videoPromoIntent = new Intent(thisActivity, VideoPromoActivity.class);
        videoPromoIntent.putExtra("videoEventItem", videoEventItem);
        startActivity(videoPromoIntent);
    }
}
