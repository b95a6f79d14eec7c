/*
 * Serves as the base screen for the app. It ties each screen to the shared application object's
 * feeds, to audio events and to a broadcast that closes every screen except the main one, and it
 * draws a bottom play bar (lytControls). The bar shows either the current live station or the
 * current on-demand playlist item. onCreate registers listeners once the framework is initialised,
 * onResume subscribes to station feeds, redraws the bar and starts a five-second connectivity
 * poll, and onPause and onDestroy undo these steps. Feed updates (update) and audio events
 * (audioEventReceived) both lead to updateNowPlaying and updatePlayStopButton, which post their
 * view work onto lytControls. Station changes go through changeStation, which passes a
 * location-permission check, region selection and login before it resets on-demand playback and
 * starts the new stream.
 */
package com.bratebex.listen.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.mediarouter.app.MediaRouteButton;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.ImageUtils;
import com.bratebex.listen.utils.MetaData;
import com.bratebex.listen.utils.ThemeableMediaRouteDialogFactory;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.activity.AimChromecastActivity;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Play-bar methods look up views such as lytControls, lytBase and root by ID and do nothing, or
 * fail inside their own catch blocks, on screens whose layout lacks them.
 */
public class ListenActivity
        extends AimChromecastActivity
        implements AudioEventListener {

    /**
     * Set in onResume and cleared in onPause, so it is non-null only while some screen of this
     * type is resumed; the most recently resumed one wins.
     */
    public static ListenActivity instance;
    /**
     * Assigned in onCreate once the framework is initialised and not cleared anywhere in this
     * class, so it keeps pointing at the last screen created even after that screen is paused or
     * destroyed.
     */
    public static ListenActivity analyticsScreenInstance;
    /**
     * Returns null between one screen's onPause and the next screen's onResume, so callers must
     * check for null.
     */
    public static ListenActivity getInstance() {
        return ListenActivity.instance;
    }
    public static ListenActivity getAnalyticsScreenInstance() {
        return ListenActivity.analyticsScreenInstance;
    }

    /**
     * Radius handed to ImageUtils.blurBitmap when blurToggle takes a snapshot of the screen.
     */
    protected static final int BLUR_RADIUS = 25;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to tell the location answer from the notifications answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 1241;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_NOTIFICATIONS = 1242;

    /**
     * Request codes for startActivityForResult; results come back to onActivityResult tagged with
     * the code of the screen that was opened, for example LOGIN_ACTIVITY_ID from changeStation and
     * INSTREAM_ACTIVITY_ID from handleMetadata.
     */
    public static final int VIDEO_ACTIVITY_ID = 1242;
    public static final int VIDEO_EVENT_ACTIVITY_ID = 1241;
    public static final int STATION_MORE_ACTIVITY_ID = 1240;
    public static final int AGE_GATE_ACTIVITY_ID = 1239;
    public static final int NOW_PLAYING_ACTIVITY_ID = 1238;
    public static final int REGION_ACTIVITY_ID = 1237;
    public static final int INSTREAM_ACTIVITY_ID = 1236;
    public static final int SLEEP_ACTIVITY_ID = 1235;
    public static final int LOGIN_ACTIVITY_ID = 1234;
    public static final int MIGRATION_ACTIVITY_ID = 1243;

    public ActionBar actionBar;

    /**
     * Assigned only in onCreate and only when the framework is initialised; otherwise it stays
     * null, and most methods below either check for null or let the resulting exception fall into
     * a catch.
     */
    public ListenMainApplication listenApp;
    /**
     * Looked up again on every onResume; updateNowPlaying and updatePlayStopButton do nothing
     * while it is null, for example before the first onResume.
     */
    protected RelativeLayout lytControls;
    /**
     * True after blurToggle has replaced the root background with a blurred snapshot, and false
     * once the next toggle has restored it.
     */
    private boolean blurred = false;
    /**
     * The indefinite network-error snackbar; it is non-null while shown and is set back to null by
     * its OK button, by the monitor when the network returns, and by cancelNetworkMonitorTimer.
     */
    private Snackbar networkSnackBar;
    /**
     * Last connectivity result seen by the monitor. It starts true so that a first poll that finds
     * no network counts as a change and shows the error.
     */
    private boolean networkConnected = true;
    /**
     * True from onResume until onPause.
     */
    protected boolean activityVisible;
    /**
     * Makes onHiddenWebViewLoaded fire only once per activity, although onPageFinished runs for
     * every page and redirect the hidden WebView loads.
     */
    private boolean hiddenWebViewLoaded = false;

    /**
     * Finishes any screen whose runtime class differs from the application's main activity class.
     * Sending the broadcast therefore leaves only main-activity screens on the stack.
     */
    BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The comparison is by exact class, so a subclass of the main activity class would
            // also be finished.
            if (ListenActivity.this.thisActivity.getClass() != ListenActivity.this.listenApp.getMainActivityClass()) {
                ListenActivity.this.finish();
            }
        }
    };

    /**
     * All setup below requires both app and app.frameworkInitialised. If either check fails,
     * listenApp stays null and the receiver is never registered; onDestroy's unregisterReceiver
     * then throws IllegalArgumentException, which its catch swallows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ListenActivity.this.app != null) {
            if (app.frameworkInitialised) {
                View imgNowPlaying = findViewById(R.id.btnNowPlaying);
                if (imgNowPlaying != null) {
                    // Gives the now-playing button an accessibility label built from the two
                    // language keys, but only on layouts that contain the button.
                    imgNowPlaying.setContentDescription(ListenMainApplication.getInstance().getLanguageString("access_playbar_button", "access_suffix_button"));
                }

                listenApp = ListenMainApplication.getInstance();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");

                // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action; only
                // broadcasts sent from inside the app reach the receiver.
                registerReceiver(clearActivityStackReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

                // These drawables are the ones updatePlayStopButton puts on the play/stop buttons.
                pauseButtonResourceId = R.drawable.pause_small_button;
                stopButtonResourceId = R.drawable.stop_small_button;
                playButtonResourceId = R.drawable.play_small_button;

                // Any exception while reading the config or while reaching the cast singleton is
                // swallowed here so that the rest of the setup still runs.
                try {

                    // Cast is enabled only when the global config has the key for the base app ID
                    // and its value equals "true" ignoring case: "TRUE" enables it, while "yes" or
                    // a missing key disables it. A missing key short-circuits, so getValue is not
                    // called.
                    chromecastEnabled = listenApp.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "chromecastEnabled") && listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "chromecastEnabled").equalsIgnoreCase("true") ? true : false;
                    com.renvolia.framework.utils.Log.d("CC chromecastEnabled: " + chromecastEnabled);

                    // Subscribes to cast state only when cast is enabled and already initialised;
                    // notifications arrive through update(), which passes them to super first.
                    if (chromecastEnabled && AimChromecast.getInstance().isInitialised()) {
                        AimChromecast.getInstance().addObserver(this);
                    }
                } catch (Exception e) {

                }

                Window window = this.getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect; the status bar then takes the app colour.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(listenApp.getAppColor());

                analyticsScreenInstance = this;

                // Audio events come from both the local player and the cast session. Both
                // registrations last until onDestroy, not onPause, so events keep arriving while
                // the screen is in the background.
                listenApp.addAudioEventListener(this);
                AimChromecast.getInstance().addAudioEventListener(this);

            }
        }
    }

    /**
     * The order matters: instance is set first, tint runs before lytControls is looked up, and the
     * feed subscription comes before the first redraw so that no station change is missed in
     * between. Any exception in the block is swallowed and the network monitor still starts.
     */
    @Override
    public void onResume() {

        super.onResume();

        activityVisible = true;

        instance = this;

        try {

            tint();

            lytControls = findViewById(R.id.lytControls);

            // java.util.Observable ignores an observer that is already registered, so re-adding on
            // every resume does not cause duplicate callbacks; onPause removes it again.
            listenApp.currentStationFeed.addObserver(this);
            updateNowPlaying();

            RelativeLayout lytPodcastControls = findViewById(R.id.lytPodcastControls);
            RelativeLayout lytRadioControls = findViewById(R.id.lytRadioControls);
            RelativeLayout lytRadioSeekableControls = findViewById(R.id.lytRadioSeekableControls);
            if (lytPodcastControls != null && lytRadioControls != null) {

                // The player mode decides which control row is visible: on-demand shows the
                // podcast row, and live shows the seekable row for HLS stations and the plain
                // radio row otherwise.
                if (app.isOnDemandPlaying()) {
                    lytPodcastControls.setVisibility(View.VISIBLE);
                    lytRadioControls.setVisibility(View.GONE);
                    lytRadioSeekableControls.setVisibility(View.GONE);
                } else {
                    lytPodcastControls.setVisibility(View.GONE);
                    lytRadioControls.setVisibility(View.VISIBLE);
                    lytRadioControls.setVisibility(StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE);
                    lytRadioSeekableControls.setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
                }
            }

            // While nothing is playing, the bar follows appStationsFeed for app stations and
            // nowPlayingStoppedFeed for all others. Deleting before adding on the app-station path
            // leaves exactly one registration.
            if (!listenApp.isPlaying()) {
                if (listenApp.isCurrentStationAppStation()) {
                    listenApp.appStationsFeed.deleteObserver(this);
                    listenApp.appStationsFeed.addObserver(this);
                } else {
                    listenApp.nowPlayingStoppedFeed.addObserver(this);
                }
            }

            // Re-applies the PLAYING state to the application and to the button when live audio
            // plays unpaused, or else when on-demand audio plays unpaused; any other state leaves
            // the stored state unchanged.
            if (app.isPlaying() && !app.isLivePaused()) {
                listenApp.setCurrentStreamingState(StreamingApplication.PlayerState.PLAYING);
                updatePlayStopButton(StreamingApplication.PlayerState.PLAYING);
            } else if (app.isOnDemandPlaying() && !app.isOnDemandPaused()) {
                listenApp.setCurrentOnDemandState(StreamingApplication.PlayerState.PLAYING);
                updatePlayStopButton(StreamingApplication.PlayerState.PLAYING);
            }
        } catch (Exception e) {

        }


        // Takes a fresh connectivity reading so that the first poll compares against the present
        // state rather than against one left over from before the pause.
        networkConnected = Utils.isNetworkConnected(this);
        setNetworkMonitorTimer();

    }

    /**
     * Clears activityVisible and instance, removes all three feed observers and stops the
     * connectivity poll, which also dismisses any network snackbar. Audio listeners stay
     * registered until onDestroy.
     */
    @Override
    public void onPause() {

        activityVisible = false;

        super.onPause();

        try {
            listenApp.currentStationFeed.deleteObserver(this);
            instance = null;

            listenApp.nowPlayingFeed.deleteObserver(this);
            listenApp.appStationsFeed.deleteObserver(this);
            listenApp.nowPlayingStoppedFeed.deleteObserver(this);

            cancelNetworkMonitorTimer();
        } catch (Exception e) {

        }

    }

    /**
     * The three clean-up steps share one try, so a failure in an earlier step, such as listenApp
     * being null, skips the steps after it.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            listenApp.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            unregisterReceiver(clearActivityStackReceiver);
        } catch (Exception e) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the cast flag again, because the config may have loaded after onCreate. It then
     * attaches the cast route button to the given menu item and gives it the themed dialog
     * factory. The item's action view must be a MediaRouteButton, and the call does nothing when
     * the menu has no such item.
     */
    public void initCastButton(Menu menu) {
        chromecastEnabled = listenApp.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "chromecastEnabled") && listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "chromecastEnabled").equalsIgnoreCase("true") ? true : false;
        com.renvolia.framework.utils.Log.d("CC chromecastEnabled: " + chromecastEnabled);

        if (chromecastEnabled) {

            if (menu.findItem(R.id.media_route_menu_item) != null) {

                com.renvolia.framework.utils.Log.d("CC chromecastEnabled && menu.findItem(com.renvolia.framework.R.id.media_route_menu_item) != null");

                AimChromecast.getInstance().addMediaRouterButton(menu, R.id.media_route_menu_item);
                ((MediaRouteButton) menu.findItem(R.id.media_route_menu_item).getActionView())
                        .setDialogFactory(new ThemeableMediaRouteDialogFactory());
            }
        }
    }

    /**
     * Drops whatever the superclass inflated and loads an empty menu; returning true still lets
     * the (empty) menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);

        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Up/home finishes the screen. Every item is reported as handled by returning true, so the
     * superclass never sees a selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return (true);
    }

    /**
     * Back pops a fragment only while more than one is on the back stack, so the last fragment is
     * never popped; the screen finishes instead. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getSupportFragmentManager().popBackStackImmediate();
                else
                    finish();
                return (true);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When on-demand audio is neither playing nor paused, for example after the playlist has
     * ended, it stops the player and starts again from item 0; otherwise it toggles pause.
     */
    public void onPodcastPlayStopButtonListener(View v) {

        com.renvolia.framework.utils.Log.d("NOW onPodcastPlayStopButtonListener()");

        if (app != null) {
            com.renvolia.framework.utils.Log.d("NOW isOnDemandPlaying(): " + app.isOnDemandPlaying());
            com.renvolia.framework.utils.Log.d("NOW isOnDemandPaused(): " + app.isOnDemandPaused());
            com.renvolia.framework.utils.Log.d("NOW playlistIdx: " + listenApp.playlistIdx);
            if ((!app.isOnDemandPlaying() && !app.isOnDemandPaused())) {
                app.stopOnDemand();
                app.startOnDemand(0);
            } else {
                app.pauseResumeOnDemand();
            }
        }
    }

    /**
     * Acts only for HLS stations: it pauses or resumes while playing and starts streaming
     * otherwise. Without the location check passing, it saves the current station as
     * postLoginStation and runs the permission flow, which ends in changeStation for that station.
     */
    public void onRadioPlayStopButtonListener(View v) {

        Log.d("HLS", "onRadioPlayStopButtonListener()");

        if (listenApp != null) {
            if (hasLocationPermission()) {
                if (StationManager.getInstance().isHls()) {
                    if (listenApp.isPlaying()) {
                        listenApp.pauseResumeLive();
                    } else if (listenApp.isPlaying()) {
                        listenApp.stopStreaming();
                    } else {
                        listenApp.startStreaming();
                    }
                }
            } else {
                listenApp.postLoginStation = listenApp.currentStation;
                requestLocationPermission();
            }
        }
    }

    /**
     * Puts the same location gate as the radio button in front of the superclass's play/stop
     * handling.
     */
    @Override
    public void onPlayStopButtonListener(View v) {

        Log.d("HLS", "onPlayStopButtonListener()");

        if (listenApp != null) {
            if (hasLocationPermission()) {
                super.onPlayStopButtonListener(v);
            } else {
                listenApp.postLoginStation = listenApp.currentStation;
                requestLocationPermission();
            }
        }
    }

    /**
     * Multiplies the HSV value (brightness) by 0.8 and keeps hue and saturation, so value 1.0
     * becomes 0.8 and 0.5 becomes 0.4. HSVToColor(float[]) returns an opaque colour, so any alpha
     * in the input is lost.
     */
    protected int darkenColor(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);

        return (color);

    }

    /**
     * Adds 0.2 to the HSV value and keeps hue and saturation, so value 0.5 becomes 0.7; as in
     * darkenColor, the result is opaque.
     */
    protected int lightenColor(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] += 0.2f; // value component
        color = Color.HSVToColor(hsv);

        return (color);

    }

    public static final long SLIDE_TRANSITION_DURATION = 375;

    /**
     * The shared-element list is empty, so makeSceneTransitionAnimation yields only the window
     * transition and no shared views. The intent is tagged with EXTRA_BAD_TRANSITION, and the
     * result returns under requestCode.
     */
    public void startTransitionActivity(Intent intent, int requestCode) {

        List<Pair<View, String>> transitionPairsList = new ArrayList<Pair<View, String>>();
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ListenActivity.this, (Pair<View, String>[]) transitionPairsList.toArray(new Pair[transitionPairsList.size()]));

        intent.putExtra(EXTRA_BAD_TRANSITION, true);
        ActivityCompat.startActivityForResult(ListenActivity.this, intent, requestCode, transitionActivityOptions.toBundle());

    }

    public static final String EXTRA_BAD_TRANSITION = "bad_transition";

    /**
     * Uses reflection on TransitionManager's private static sRunningTransitions, a thread-local
     * weak reference to a map from scene roots to their running transitions, to remove this
     * activity's decor view from the map. It returns early when the thread-local or the weak
     * reference is empty. Any reflective failure, such as NoSuchFieldException, is printed and
     * ignored.
     */
    protected static void removeActivityFromTransitionManager(Activity activity) {

        try {
            Class transitionManagerClass = TransitionManager.class;
            Field runningTransitionsField = transitionManagerClass.getDeclaredField("sRunningTransitions");
            runningTransitionsField.setAccessible(true);
            // For a static field, Field.get ignores its argument, so passing the class object here
            // reads the shared value.
            ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
                    (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>)
                            runningTransitionsField.get(transitionManagerClass);
            if (runningTransitions.get() == null || runningTransitions.get().get() == null) {
                return;
            }
            ArrayMap transitions = runningTransitions.get().get();
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            if (transitions.containsKey(decorView)) {
                transitions.remove(decorView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * finishAfterTransition plays the entering transition in reverse before the screen finishes.
     */
    public void close() {
        finishAfterTransition();
    }

    protected Pair<View, String>[] baseTransitionPairsArr;

    /**
     * The redraw is posted to lytControls so that it runs on the UI thread even when feeds or
     * audio events call it from elsewhere. An empty playlist means live mode, showing either the
     * current station or a "no station" panel; otherwise the bar shows the playlist item at
     * playlistIdx. Exceptions are swallowed, which can leave the bar partly updated.
     */
    public void updateNowPlaying() {
        com.renvolia.framework.utils.Log.d("updateNowPlaying()");
        if (lytControls != null) {
            lytControls.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (listenApp != null && app != null) {

                            ImageView imgStation = (ImageView) lytControls.findViewById(R.id.imgStation);

                            ImageView imgNowPlaying = (ImageView) lytControls.findViewById(R.id.imgNowPlaying);
                            ImageView imgSpeaker = (ImageView) lytControls.findViewById(R.id.imgSpeaker);

                            TextView txtNowPlayingLine1 = (TextView) lytControls.findViewById(R.id.txtNowPlayingLine1);
                            TextView txtNowPlayingLine2 = (TextView) lytControls.findViewById(R.id.txtNowPlayingLine2);

                            // The mode follows playlist contents rather than player state;
                            // changeStation clears the playlist, which is what switches the bar
                            // back to live.
                            if (listenApp.playlist.size() == 0) {

                                if (listenApp.currentStation != null) {

                                    lytControls.findViewById(R.id.lytNoStation).setVisibility(View.GONE);
                                    lytControls.findViewById(R.id.lytRadioControls).setVisibility(StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE);
                                    lytControls.findViewById(R.id.lytRadioSeekableControls).setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
                                    lytControls.findViewById(R.id.lytPodcastControls).setVisibility(View.GONE);

                                    // The pulse shows only for live stations. setVisible(true,
                                    // true) restarts the animation from its first frame on each
                                    // redraw.
                                    imgSpeaker.setVisibility(StationManager.getInstance().isLive() ? View.VISIBLE : View.GONE);
                                    imgSpeaker.setImageResource(R.drawable.anim_live_pulse_white);
                                    AnimationDrawable speakerAnimation = (AnimationDrawable) imgSpeaker.getDrawable();
                                    speakerAnimation.setVisible(true, true);
                                    speakerAnimation.start();

                                    imgStation.setVisibility(View.VISIBLE);

                                    // The app-stations feed replaces the regular station list
                                    // entry for app stations. The entry is used only when there is
                                    // no now-playing item.
                                    StationListItem stationListItem = listenApp.currentStationFeed.getStationListItem(listenApp.currentStation.getId());

                                    if (listenApp.isCurrentStationAppStation()) {
                                        stationListItem = listenApp.appStationsFeed.getStationListItem(listenApp.currentStation.getId());
                                    }

                                    NowPlayingItem nowPlayingItem = listenApp.getNowPlayingItem();

                                    if (imgStation != null) {

                                        com.renvolia.framework.utils.Log.d("stationListenBarLogo: " + listenApp.currentStation.getLogoUrl());
                                        GlideApp.with(ListenActivity.this)
                                                .load(listenApp.currentStation.getLogoUrl())
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .into(imgStation);

                                        String imageUrl;
                                        String nowPlayingText;
                                        // Fallback order: with a now-playing item, image is the
                                        // small event image or else the hero image, and text is
                                        // the track info or else the description. Without one, the
                                        // station list entry's show image and info are used, and
                                        // then hero and description. For example, an item with no
                                        // small image and no track info gives the hero URL and the
                                        // station description.
                                        if (nowPlayingItem != null) {
                                            imageUrl = nowPlayingItem.eventImageUrlSmall != null ? nowPlayingItem.eventImageUrlSmall : listenApp.currentStation.getHeroUrl();
                                            nowPlayingText = nowPlayingItem.getTrackInfo();
                                            if (nowPlayingText == null) {
                                                nowPlayingText = listenApp.currentStation.getDescription();
                                            }
                                        } else if (stationListItem != null) {
                                            imageUrl = stationListItem.getShowImageUrl() != null ? stationListItem.getShowImageUrl() : listenApp.currentStation.getHeroUrl();
                                            nowPlayingText = stationListItem.getShowInfo();
                                        } else {
                                            imageUrl = listenApp.currentStation.getHeroUrl();
                                            nowPlayingText = listenApp.currentStation.getDescription();
                                        }

                                        // Reloads the image and text only when the second line
                                        // or the station's name would change (a station's split
                                        // plays the same track). This stops Glide reloads and
                                        // marquee restarts on every feed update. A null text
                                        // always causes a redraw.
                                        if (nowPlayingText == null || !nowPlayingText.equals(txtNowPlayingLine2.getText().toString())
                                                || !listenApp.getCurrentStationName().equals(txtNowPlayingLine1.getText().toString())) {

                                            // A null image URL leaves the previous picture in
                                            // place while the text is still updated.
                                            if (imageUrl != null) {
                                                GlideApp.with(ListenActivity.this)
                                                        .load(imageUrl)
                                                        .transition(DrawableTransitionOptions.withCrossFade())
                                                        .into(imgNowPlaying);
                                            }

                                            txtNowPlayingLine1.setText(listenApp.getCurrentStationName());
                                            // A TextView only runs a marquee ellipsize while
                                            // selected, so the lines are selected after each text
                                            // change.
                                            txtNowPlayingLine1.setSelected(true);

                                            txtNowPlayingLine2.setText(nowPlayingText);
                                            txtNowPlayingLine2.setSelected(true);
                                        }
                                    }

                                    // The streaming notification is refreshed on every live
                                    // redraw, even when the text check above skipped the view
                                    // update.
                                    listenApp.updateStreamingNotification();

                                } else {
                                    // No current station: hides the pulse and shows the
                                    // placeholder panel tinted with the app background colour and
                                    // the localised "no station" text.
                                    imgSpeaker.setVisibility(View.GONE);
                                    lytControls.findViewById(R.id.lytNoStation).setBackgroundColor(listenApp.getAppBackgroundColor());
                                    lytControls.findViewById(R.id.lytNoStation).setVisibility(View.VISIBLE);
                                    ((TextView) lytControls.findViewById(R.id.txtNoStationInfo)).setText(listenApp.getLanguageString("main_playbar_no_station"));
                                }
                            } else {

                                imgSpeaker.setVisibility(View.GONE);

                                lytControls.findViewById(R.id.lytNoStation).setVisibility(View.GONE);
                                lytControls.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);
                                lytControls.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.GONE);
                                lytControls.findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);

                                imgStation.setVisibility(View.GONE);

                                // playlistIdx must be within the playlist; an index outside it
                                // throws into the catch and leaves the podcast views unchanged.
                                OnDemandItem podcastItem = listenApp.playlist.get(listenApp.playlistIdx);
                                if (podcastItem != null) {
                                    String imageUrl = podcastItem.imageUrl;
                                    if (podcastItem.imageUrl != null) {
                                        GlideApp.with(ListenActivity.this)
                                                .load(imageUrl)
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .into(imgNowPlaying);
                                    } else {
                                        // Without an episode image, the picture is the hero image
                                        // of the station whose ID is stored under the config key
                                        // deepLinkDefaultStation.
                                        GlideApp.with(ListenActivity.this)
                                                .load(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation")).getHeroUrl())
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .into(imgNowPlaying);
                                    }

                                    txtNowPlayingLine1.setText(podcastItem.title);
                                    txtNowPlayingLine2.setText(podcastItem.description);
                                    txtNowPlayingLine2.setSelected(true);
                                }
                            }
                            // The on-demand state is passed even in live mode;
                            // updatePlayStopButton uses its argument only when the playlist is
                            // non-empty and otherwise reads getCurrentStreamingState.
                            updatePlayStopButton(listenApp.getCurrentOnDemandState());

                            tint();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Posted to lytControls so it runs on the UI thread. States not listed in a switch, such as
     * METADATA, leave the button unchanged.
     */
    protected void updatePlayStopButton(StreamingApplication.PlayerState state) {

        try {

            if (lytControls != null) {
                lytControls.post(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            if (listenApp != null) {
                                // Podcast button: PROGRESS counts as playing. Only this branch
                                // updates the content description for TalkBack.
                                if (listenApp.playlist.size() > 0) {
                                    ImageButton button = (ImageButton) lytControls.findViewById(R.id.btnPodcastPlayerPlayStop);
                                    ProgressBar prgBuffering = (ProgressBar) lytControls.findViewById(R.id.prgPodcastBuffering);
                                    com.renvolia.framework.utils.Log.d("AUD state: " + state.name());
                                    switch (state) {
                                        case PLAYING:
                                        case PROGRESS:
                                            prgBuffering.setVisibility(View.GONE);
                                            button.setImageResource(pauseButtonResourceId);
                                            button.setContentDescription(getString(R.string.talkback_pause_button));
                                            break;
                                        case IDLE:
                                        case PAUSED:
                                        case STOPPED:
                                            prgBuffering.setVisibility(View.GONE);
                                            button.setImageResource(playButtonResourceId);
                                            button.setContentDescription(getString(R.string.talkback_play_button));
                                            break;
                                        case BUFFERING:
                                            prgBuffering.setVisibility(View.VISIBLE);
                                            button.setImageResource(blankButtonResourceId);
                                            button.setContentDescription(getString(R.string.talkback_buffering_button));
                                            break;
                                    }
                                } else {
                                    // Live button: HLS stations use the seekable row's button and
                                    // spinner. While playing, HLS shows pause because the stream
                                    // can be paused, and other streams show stop.
                                    ImageButton button = (ImageButton) lytControls.findViewById(R.id.btnPlayerPlayStop);
                                    ProgressBar prgBuffering = (ProgressBar) lytControls.findViewById(R.id.prgBuffering);
                                    if (StationManager.getInstance().isHls()) {
                                        button = (ImageButton) lytControls.findViewById(R.id.btnRadioPlayerPlayStop);
                                        prgBuffering = (ProgressBar) lytControls.findViewById(R.id.prgRadioBuffering);
                                    }
                                    switch (listenApp.getCurrentStreamingState()) {
                                        case PLAYING:
                                            prgBuffering.setVisibility(View.GONE);
                                            if (StationManager.getInstance().isHls()) {
                                                button.setImageResource(pauseButtonResourceId);
                                            } else {
                                                button.setImageResource(stopButtonResourceId);
                                            }
                                            break;
                                        case IDLE:
                                        case PAUSED:
                                        case STOPPED:
                                            prgBuffering.setVisibility(View.GONE);
                                            button.setImageResource(playButtonResourceId);
                                            break;
                                        case BUFFERING:
                                            prgBuffering.setVisibility(View.VISIBLE);
                                            button.setImageResource(blankButtonResourceId);
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * setCurrentStationInfo runs before the background is coloured so that
     * getCurrentStationBackgroundColor reflects the current station. SRC_IN keeps each spinner's
     * shape but paints it white.
     */
    protected void tint() {
        com.renvolia.framework.utils.Log.d("TIN tint()");

        if (listenApp != null) {

            RelativeLayout controlsLayout = (RelativeLayout) findViewById(R.id.lytControls);
            if (controlsLayout != null) {

                listenApp.setCurrentStationInfo();

                controlsLayout.setBackgroundColor(listenApp.getCurrentStationBackgroundColor());
            }

            ProgressBar prgBuffering = (ProgressBar) findViewById(R.id.prgBuffering);
            if (prgBuffering != null && prgBuffering.getIndeterminateDrawable() != null) {
                prgBuffering.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }
            ProgressBar prgPodcastBuffering = (ProgressBar) findViewById(R.id.prgPodcastBuffering);
            if (prgPodcastBuffering != null && prgPodcastBuffering.getIndeterminateDrawable() != null) {
                prgPodcastBuffering.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }

    }

    /**
     * Same as the three-argument form with no brand to switch to afterwards.
     */
    public void changeStation(final StationItem newStation, final boolean fromSettings) {
        changeStation(newStation, fromSettings, null);
    }

    /**
     * Without the location check passing, the station is saved and the permission flow takes over.
     * Otherwise it acts when there is no current station, the call comes from settings, the
     * station differs, or nothing is playing; tapping the station that is already playing does
     * nothing. Acting means region selection, login, or switching the stream.
     */
    public void changeStation(final StationItem newStation, final boolean fromSettings, final String stationBrandCode) {

        com.renvolia.framework.utils.Log.d("LOG changeStation()");

        try {
            com.renvolia.framework.utils.Log.d("LOG newStation: " + newStation.toString());
            com.renvolia.framework.utils.Log.d("LOG fromSettings: " + fromSettings);

            if (listenApp != null) {

                com.renvolia.framework.utils.Log.d("LOG listenApp.isPlaying(): " + listenApp.isPlaying());

                if (hasLocationPermission()) {
                    if (listenApp.currentStation == null ||
                            fromSettings ||
                            !newStation.getId().equals(listenApp.currentStation.getId()) ||
                            !listenApp.isPlaying()) {
                        // A call from settings always opens region selection, even for a station
                        // whose location is already set.
                        if (newStation.isLocationSet() && !fromSettings) {
                            // Playback goes ahead when the user is logged in, the station does not
                            // require login, or the session was skipped.
                            if ((listenApp.isUserLoggedIn() || !newStation.isLoginRequired()) || listenApp.isSkippedSession()) {

                                // The station is looked up again in initFeed by ID, so the passed
                                // item supplies only its ID and its location and login flags.
                                StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(newStation.getId()));

                                listenApp.nowPlayingFeed.clearItem();

                                AnalyticsManager.getInstance().sendEvent("station list", "play", listenApp.currentStation.getId(), 0l);

                                listenApp.updateCurrentStationBrandStations();

                                // Saves the new station as last played and deletes any saved
                                // on-demand item.
                                listenApp.settings.set("lastPlayedStationId", listenApp.currentStation.getId());
                                listenApp.settings.delete("lastPlayedOd");
                                listenApp.settings.save();

                                // The on-demand player is shut down, its notification hidden and
                                // the playlist emptied with its index reset to 0, so that
                                // updateNowPlaying switches the bar to live mode.
                                listenApp.stopOnDemand();

                                listenApp.hideOnDemandNotification();

                                listenApp.playlist.clear();
                                listenApp.playlistIdx = 0;

                                listenApp.hideStreamingNotification();

                                // The old stream and its notification are stopped before
                                // initStream, so only one live stream is set up at a time.
                                stopStreaming();

                                boolean hq = StationManager.getInstance().isHq();
                                com.renvolia.framework.utils.Log.d("HQ/LQ: HQ: " + hq);

                                // initStream receives the station name, its description, both
                                // quality URLs and whether high quality is selected.
                                listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);

                                listenApp.startStreaming();

                                // View updates are moved onto the UI thread. The brand switch
                                // waits 1000 ms and happens only if the main activity instance
                                // exists at that time.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tint();
                                        updateNowPlaying();

                                        if (stationBrandCode != null) {
                                            lytControls.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MainActivity instance = MainActivity.getMainActivityInstance();
                                                    if (instance != null) {
                                                        instance.switchToBrand(stationBrandCode);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });

                            } else {
                                com.renvolia.framework.utils.Log.d("LOG Start LoginActivity...");
                                // Not logged in so show login dialog first, then change station when done
                                listenApp.postLoginStation = newStation;
                                Intent intent = new Intent(ListenActivity.this, LoginActivity.class);
                                intent.putExtra("fromStation", true);
                                intent.putExtra("incentiveText", newStation.getLoginMessage());
                                startActivityForResult(intent, LOGIN_ACTIVITY_ID);
                            }
                        } else {
                            com.renvolia.framework.utils.Log.d("STA1 RegionActivity");
                            // Display the Region page when the station's location isn't set or the change comes from settings
                            startRegionActivity(newStation, fromSettings);
                        }
                    } else if (!listenApp.isPlaying()) {
                        listenApp.startStreaming();
                    }
                } else {
                    // The saved station is played by playPostLoginStation once the permission flow
                    // ends, whatever the user answers.
                    listenApp.postLoginStation = newStation;
                    requestLocationPermission();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Can be called from any thread; the snackbar attaches to the view with ID root.
     */
    public void displayMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Screen snapshot and its blurred copy, both held only while blurred is true and recycled when
     * the blur is removed.
     */
    private Bitmap backgroundBitmap;
    private Bitmap blurredBitmap;

    /**
     * Removing the blur restores the background and shows lytBase at once, then recycles the
     * bitmaps in a posted step. Adding a blur is posted so that root has its laid-out size. It
     * draws root into an ARGB_8888 bitmap, blurs it, uses the result as root's background and
     * hides lytBase with INVISIBLE, which keeps its space in the layout.
     */
    public void blurToggle() {

        final View lytBase = findViewById(R.id.lytBase);

        if (blurred) {

            // The root background is replaced before the posted recycle, so the view is no longer
            // drawing the blurred bitmap when it is recycled; drawing a recycled bitmap throws.
            findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());
            lytBase.setVisibility(View.VISIBLE);
        }

        if (lytBase != null) {

            lytBase.post(new Runnable() {

                @Override
                public void run() {

                    if (blurred) {

                        try {
                            if (blurredBitmap != null && !blurredBitmap.isRecycled())
                                blurredBitmap.recycle();
                        } catch (Exception e) {
                            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
                            e.printStackTrace();
                        }

                        try {
                            if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
                                backgroundBitmap.recycle();
                        } catch (Exception e) {
                            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
                            e.printStackTrace();
                        }

                        blurredBitmap = null;
                        backgroundBitmap = null;

                        blurred = false;

                    } else {

                        final View rootView = findViewById(R.id.root);
                        backgroundBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(backgroundBitmap);
                        rootView.draw(canvas);
                        blurredBitmap = ImageUtils.blurBitmap(backgroundBitmap, BLUR_RADIUS, thisActivity);
                        rootView.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                        lytBase.setVisibility(View.INVISIBLE);

                        blurred = true;
                    }
                }
            });
        }
    }

    /**
     * Events are ignored until the app and the framework are initialised. Every accepted event
     * updates the button. The on-demand cases do nothing further, while live and seekable-live
     * events switch feed subscriptions or pass stream metadata on.
     */
    @Override
    public void audioEventReceived(AudioEvent audioEvent) {

        {

            if (listenApp != null && listenApp.appInitialised && listenApp.frameworkInitialised) {

                updatePlayStopButton(audioEvent.state);

                if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {

                    switch (audioEvent.state) {

                        case PLAYING:
                            break;
                        case STOPPED:
                            break;
                        case METADATA:
                            break;
                    }
                } else if (audioEvent.type == AudioEvent.AudioType.LIVE || audioEvent.type == AudioEvent.AudioType.LIVE_SEEKABLE) {

                    switch (audioEvent.state) {

                        // Once live audio plays, the bar follows nowPlayingStoppedFeed instead of
                        // appStationsFeed.
                        case PLAYING:
                            listenApp.appStationsFeed.deleteObserver(ListenActivity.this);
                            listenApp.nowPlayingStoppedFeed.addObserver(ListenActivity.this);
                            break;
                        // On stop, an app station follows appStationsFeed only, and any other
                        // station follows nowPlayingStoppedFeed only; the bar is then redrawn for
                        // the stopped state.
                        case STOPPED:
                            if (listenApp.isCurrentStationAppStation()) {
                                listenApp.appStationsFeed.deleteObserver(ListenActivity.this);
                                listenApp.appStationsFeed.addObserver(ListenActivity.this);
                                listenApp.nowPlayingStoppedFeed.deleteObserver(ListenActivity.this);
                            } else {
                                listenApp.appStationsFeed.deleteObserver(ListenActivity.this);
                                listenApp.nowPlayingStoppedFeed.addObserver(ListenActivity.this);
                            }
                            updateNowPlaying();
                            break;

                        case METADATA:

                            com.renvolia.framework.utils.Log.d("metadata: " + audioEvent.data.getString("metadata"));

                            // The metadata string is parsed into key/value pairs; handleMetadata
                            // looks for three keys in them.
                            HashMap<String, String> metadata = MetaData.parseMetaData(audioEvent.data.getString("metadata"));

                            handleMetadata(metadata);

                            break;
                    }
                }
            }
        }
    }

    /**
     * Opens the in-stream screen only when all three keys are present and the app is not in the
     * background. durationMilliseconds must be a decimal integer string, such as "30000" giving
     * 30000, because Integer.parseInt is applied to it.
     */
    private void handleMetadata(HashMap<String, String> metadata) {

        Log.d("ADSW", "handleMetadata())");

        final String durationMilliseconds = metadata.get("durationMilliseconds");
        final String insertionType = metadata.get("insertionType");
        final String oblenoContext = metadata.get("oblenoContext");

        if (!app.isBackground()) { // Only process if the app is the running app (foreground or paused)

            if (durationMilliseconds != null && insertionType != null && oblenoContext != null) {

                Log.d("ADSW", "durationMilliseconds: " + durationMilliseconds);
                Log.d("ADSW", "insertionType: " + insertionType);
                Log.d("ADSW", "oblenoContext: " + oblenoContext);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(thisActivity, InStreamActivity.class);
                        intent.putExtra("durationMilliseconds", Integer.parseInt(durationMilliseconds));

                        // The URL is built from the station ID, the raw duration string, the
                        // insertion type, the oblenoContext value, the user ID, a fixed "HQ" and
                        // the current location.
                        String oblenoUrl = APIManager.getInstreamUrl(listenApp.currentStation.getId(), durationMilliseconds, insertionType, oblenoContext, listenApp.getUserId_2(), "HQ", app.currentLocation);

                        Log.d("ADSW", "oblenoUrl: " + oblenoUrl);

                        intent.putExtra("url", oblenoUrl);
                        startActivityForResult(intent, INSTREAM_ACTIVITY_ID);
                    }
                });
            }
        }
    }

    /**
     * The region screen receives the station ID and the settings flag; its result returns under
     * REGION_ACTIVITY_ID.
     */
    public void startRegionActivity(final StationItem newStation, final boolean fromSettings) {
        Intent intent = new Intent(thisActivity, RegionActivity.class);
        intent.putExtra("stationId", newStation.getId());
        intent.putExtra("fromSettings", fromSettings);
        startActivityForResult(intent, REGION_ACTIVITY_ID);
    }

    /**
     * Like the two-argument form, but it also forwards the brand code as an extra.
     */
    public void startRegionActivity(final StationItem newStation, final boolean fromSettings, final String stationBrandCode) {
        Intent intent = new Intent(thisActivity, RegionActivity.class);
        intent.putExtra("stationId", newStation.getId());
        intent.putExtra("fromSettings", fromSettings);
        intent.putExtra("stationBrandCode", stationBrandCode);
        startActivityForResult(intent, REGION_ACTIVITY_ID);
    }

    public void startSleepTimerActivity() {
        Intent intent = new Intent(thisActivity, SleepActivity.class);
        startActivityForResult(intent, SLEEP_ACTIVITY_ID);
    }

    public void startStationMoreActivity(String stationId) {
        Intent intent = new Intent(thisActivity, StationMoreActivity.class);
        intent.putExtra("stationId", stationId);
        startActivityForResult(intent, STATION_MORE_ACTIVITY_ID);
    }

    public void displayStreamError() {

    }

    /**
     * This reuses STATION_MORE_ACTIVITY_ID, so a result from this screen carries the same request
     * code as one from startStationMoreActivity.
     */
    public void startOnDemandMoreActivity() {
        Intent intent = new Intent(thisActivity, OnDemandMoreActivity.class);
        startActivityForResult(intent, STATION_MORE_ACTIVITY_ID);
    }

    /**
     * super runs first for observables the base class handles, such as the cast observer. Any of
     * the three station feeds then triggers a redraw; other observables reach only super.
     */
    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);

        if (listenApp != null) {
            if (observable == listenApp.nowPlayingStoppedFeed) {
                com.renvolia.framework.utils.Log.d("observable == listenApp.nowPlayingStoppedFeed");
                updateNowPlaying();
            } else if (observable == listenApp.appStationsFeed) {
                com.renvolia.framework.utils.Log.d("observable == listenApp.appStationsFeed");
                updateNowPlaying();
            } else if (observable == listenApp.currentStationFeed) {
                com.renvolia.framework.utils.Log.d("observable == listenApp.currentStationFeed");
                updateNowPlaying();
            }
        }
    }

    /**
     * Interval in milliseconds between connectivity checks.
     */
    protected static final int NETWORK_MONITOR_UPDATE_TIME_MS = 5000;

    /**
     * networkNotConnected holds the result of isNetworkConnected. Going from connected to
     * disconnected shows the error once. Staying disconnected shows nothing new because
     * networkConnected is already false. Being connected dismisses any open snackbar. Example
     * sequence: connected, then lost (error shown), then lost again (nothing), then back
     * (dismissed).
     */
    private Runnable networkMonitorTask = new Runnable() {

        @Override
        public void run() {

            Log.d("NET", "networkMonitorTask()");

            if (listenApp != null) {
                boolean networkNotConnected = Utils.isNetworkConnected(ListenActivity.this);
                if (!networkNotConnected && networkConnected) {
                    displayErrorMessage(listenApp.getLanguageString("network_error"));
                } else if (networkNotConnected && networkSnackBar != null) {
                    networkSnackBar.dismiss();
                    networkSnackBar = null;
                }

                networkConnected = networkNotConnected;

                // The task schedules itself again. It stops only through
                // cancelNetworkMonitorTimer, or when listenApp is null, because that path skips
                // rescheduling.
                setNetworkMonitorTimer();
            }
        }
    };

    /**
     * Removing pending callbacks first keeps at most one check queued. handler comes from the
     * superclass; while it is null, no checks run.
     */
    private void setNetworkMonitorTimer() {
        Log.d("NET", "setNetworkMonitorTimer()");
        if (handler != null) {
            handler.removeCallbacks(networkMonitorTask);
            handler.postDelayed(networkMonitorTask, NETWORK_MONITOR_UPDATE_TIME_MS);
        }
    }

    /**
     * Dismisses the snackbar as well, so the error does not stay visible on a paused screen.
     */
    private void cancelNetworkMonitorTimer() {
        Log.d("NET", "cancelNetworkMonitorTimer()");
        handler.removeCallbacks(networkMonitorTask);
        if (networkSnackBar != null) {
            networkSnackBar.dismiss();
            networkSnackBar = null;
        }
    }

    /**
     * The snackbar stays up until dismissed; its OK button dismisses it and clears the field so
     * that the monitor can show a new one later.
     */
    public void displayErrorMessage(final String errorMessage) {

        Log.d("NET", "displayErrorMessage()");

        networkSnackBar = Snackbar.make(findViewById(R.id.root), errorMessage, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE);

        networkSnackBar.setAction(listenApp.getLanguageString("ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkSnackBar.dismiss();
                networkSnackBar = null;
            }
        });

        networkSnackBar.show();
    }

    /**
     * Runs on the UI thread as WebView requires, and does nothing without an authorization token
     * or a webHidden view. It enables JavaScript and DOM storage and loads the login URL from the
     * "all" config scope with the APP_VIEW and Authorization headers.
     */
    protected void loadHiddenWebView() {

        com.renvolia.framework.utils.Log.d("AUTH loadHiddenWebView()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String authorizationToken = listenApp.getAuthorizationToken();
                if (authorizationToken != null) {

                    WebView webHidden = (WebView) findViewById(R.id.webHidden);
                    if (webHidden != null) {

                        WebSettings settings = webHidden.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);

                        webHidden.setWebViewClient(new HiddenWebViewClient());

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("APP_VIEW", "true");
                        com.renvolia.framework.utils.Log.d("AUTH Adding Authorization header");
                        headers.put("Authorization", authorizationToken);

                        String url = listenApp.globalConfigFeed.getValue("all","hiddenWebViewLoginUrl");
                        com.renvolia.framework.utils.Log.d("AUTH hiddenWebViewLoginUrl: " + url);

                        webHidden.loadUrl(url, headers);
                    }
                }
            }
        });
    }

    /**
     * Every navigation goes through shouldOverrideUrlLoading, which returns true in all cases.
     * URLs containing "http" are reloaded with the custom headers, and any other URL is not loaded
     * at all.
     */
    protected class HiddenWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            com.renvolia.framework.utils.Log.d("AUTH shouldOverrideUrlLoading(view, " + url + ")");

            // The Authorization header is added only when the target host is the login host, so
            // other hosts receive only APP_VIEW.
            if (url.contains("http")) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("APP_VIEW", "true");
                String authorizationToken = listenApp.getAuthorizationToken();
                if (authorizationToken != null && isLoginHost(url)) {
                    com.renvolia.framework.utils.Log.d("AUTH Adding Authorization header");
                    headers.put("Authorization", authorizationToken);
                }
                view.loadUrl(url, headers);
            }

            return true;
        }

        /**
         * Accepts the target when its host equals the login URL's host ignoring case and its
         * scheme is https or matches the login scheme. With an https login URL on host H, an https
         * link to H passes, an http link to H fails, and any other host fails; null URLs or hosts
         * fail.
         */
        private boolean isLoginHost(String url) {
            String loginUrl = listenApp.globalConfigFeed.getValue("all", "hiddenWebViewLoginUrl");
            if (loginUrl == null || url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri login = Uri.parse(loginUrl);
            String host = target.getHost();
            String scheme = target.getScheme();
            if (host == null || login.getHost() == null || scheme == null) {
                return false;
            }
            boolean schemeMatches = scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase(login.getScheme());
            return schemeMatches && host.equalsIgnoreCase(login.getHost());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            com.renvolia.framework.utils.Log.e("AUTH Error: " + error.toString());
        }

        /**
         * Only the first finished page triggers the hook; later pages and redirects only log.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            com.renvolia.framework.utils.Log.d("AUTH onPageFinished(view, " + url + ")");

            if (!hiddenWebViewLoaded) {
                hiddenWebViewLoaded = true;
                onHiddenWebViewLoaded();
            }
        }
    }

    /**
     * Does nothing here.
     */
    public void onActionBarInit() {

    }

    /**
     * Called once, after the hidden WebView's first page finishes; does nothing here.
     */
    public void onHiddenWebViewLoaded() {

    }

    /**
     * Returns true when the permission is granted or when the app has asked once before (the flag
     * set by showRationaleDialog). After the first prompt, playback therefore goes ahead whatever
     * the user answered. A null listenApp gives false.
     */
    public boolean hasLocationPermission() {

        Log.d("LOC", "hasLocationPermission()");

        boolean locationPermissionGranted = false;

        if (listenApp != null) {
            locationPermissionGranted = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean requestedLocationPermission = listenApp.settings.contains("RequestedLocationPermission");
            Log.d("LOC", "granted: " + locationPermissionGranted);
            Log.d("LOC", "requestedLocationPermission: " + requestedLocationPermission);
            locationPermissionGranted = locationPermissionGranted || requestedLocationPermission;
        }

        return locationPermissionGranted;
    }

    /**
     * When the check already passes, the pending station plays at once; otherwise the explanation
     * dialog is shown first.
     */
    public void requestLocationPermission() {

        Log.d("LOC", "requestLocationPermission()");

        if (hasLocationPermission()) {
            playPostLoginStation();
        } else {
            showRationaleDialog(MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
        }
    }

    /**
     * Same rule as the location check: true once granted or once asked before, according to the
     * saved RequestedNotificationPermission flag.
     */
    public boolean hasNotificationsPermission() {

        Log.d("NOT", "hasNotificationsPermission()");

        boolean notificationsPermissionGranted = false;

        if (listenApp != null) {
            notificationsPermissionGranted = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            boolean requestedNotificationsPermission = listenApp.settings.contains("RequestedNotificationPermission");
            Log.d("NOT", "granted: " + notificationsPermissionGranted);
            Log.d("NOT", "requestedNotificationPermission: " + requestedNotificationsPermission);
            notificationsPermissionGranted = notificationsPermissionGranted || requestedNotificationsPermission;
        }

        return notificationsPermissionGranted;
    }

    /**
     * Asks at most once: the flag is saved right after the request, so later calls do nothing even
     * if the user refused.
     */
    public void requestNotificationPermission() {

        Log.d("NOT", "requestNotificationPermission()");

        if (!hasNotificationsPermission()) {
            requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, MY_PERMISSIONS_REQUEST_ACCESS_NOTIFICATIONS);
            listenApp.settings.set("RequestedNotificationPermission", true);
            listenApp.settings.save();
        }
    }

    /**
     * The location answer is only logged; the pending station plays either way. The notifications
     * answer is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {

                Log.d("LOC", "MY_PERMISSIONS_REQUEST_ACCESS_LOCATION");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("LOC", "PERMISSION_GRANTED == true");

                } else {

                    Log.d("LOC", "PERMISSION_GRANTED == false");

                }

                playPostLoginStation();
                break;
            }

            case MY_PERMISSIONS_REQUEST_ACCESS_NOTIFICATIONS : {

                Log.d("NOT", "MY_PERMISSIONS_REQUEST_ACCESS_NOTIFICATIONS");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("NOT", "PERMISSION_GRANTED == true");

                } else {

                    Log.d("NOT", "PERMISSION_GRANTED == false");

                }
                break;
            }
        }
    }

    /**
     * The asked flag is saved before the dialog appears, so hasLocationPermission returns true
     * from then on whichever button is chosen. OK starts the system request under requestCode;
     * cancel plays the pending station directly.
     */
    private void showRationaleDialog(final int requestCode) {

        Log.d("LOC", "showRationaleDialog()");

        listenApp.settings.set("RequestedLocationPermission", true);
        listenApp.settings.save();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ListenDialogTheme);

        builder.setTitle(listenApp.getLanguageString("location_permission_dialog_title"))
                .setMessage(listenApp.getLanguageString("NSLocationWhenInUseUsageDescription"))
                .setPositiveButton(listenApp.getLanguageString("location_permission_dialog_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
                    }
                })
                .setNegativeButton(listenApp.getLanguageString("location_permission_dialog_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        playPostLoginStation();
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Because the asked flag is set by now, changeStation passes its location check here instead
     * of starting the permission flow again. The pending station is cleared after the call.
     */
    private void playPostLoginStation() {

        Log.d("LOC", "playPostLoginStation()");
        Log.d("LOC", "listenApp.postLoginStation: " + listenApp.postLoginStation);

        if (listenApp.postLoginStation != null) {
            changeStation(listenApp.postLoginStation, false);
            listenApp.postLoginStation = null;
        }
    }

    /**
     * Does nothing unless the app is premium. After delayMs on the main looper, it opens the
     * premium screen with a slide-up animation when at least one package exists, and otherwise
     * shows the localised purchase error with "No packages" in place of the error-code token.
     * Exceptions are swallowed.
     */
    public void showPremiumDialog(int delayMs) {

        if (listenApp.isAppPremium()) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Log.d("DEEP", "showPremiumDialog()");

                        if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                            Intent i = new Intent(thisActivity, PremiumActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                        } else {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, delayMs);
        }
    }

    /**
     * Sends a premium_source event tagged "station" with the station's analytics ID before
     * scheduling the same delayed check.
     */
    public void showPremiumDialog(int delayMs, StationListItem station) {

        if (listenApp.isAppPremium()) {

            AnalyticsManager.getInstance().sendEvent("premium_source", "station", station.getAnalyticsId(), 1L);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                            Intent i = new Intent(thisActivity, PremiumActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                        } else {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, delayMs);
        }
    }

    /**
     * With a station, it logs a "skip" source event and schedules the check. A null station falls
     * back to the plain form, which sends no event.
     */
    public void showPremiumDialog(int delayMs, StationListItem station, boolean showSkip) {

        if (listenApp.isAppPremium()) {

            if (station != null) {
                AnalyticsManager.getInstance().sendEvent("premium_source", "skip", station.getAnalyticsId(), 1L);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                                Intent i = new Intent(thisActivity, PremiumActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                            } else {
                                Toast.makeText(thisActivity, listenApp.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, delayMs);
            } else {
                showPremiumDialog(delayMs);
            }
        }
    }

    /**
     * Sends a premium_source event tagged "show" with the show's analytics ID before scheduling
     * the delayed check.
     */
    public void showPremiumDialog(int delayMs, ShowItem show) {

        if (listenApp.isAppPremium()) {

            AnalyticsManager.getInstance().sendEvent("premium_source", "show", show.getAnalyticsId(), 1L);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                            Intent i = new Intent(thisActivity, PremiumActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                        } else {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, delayMs);
        }
    }

    /**
     * Logs a "skip" source event with no ID, then schedules the same delayed check.
     */
    public void showPremiumSkipDialog(int delayMs) {

        if (listenApp.isAppPremium()) {

            AnalyticsManager.getInstance().sendEvent("premium_source", "skip", null, 1L);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                            Intent i = new Intent(thisActivity, PremiumActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                        } else {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, delayMs);

        }
    }
}
