/*
 * Builds and refreshes the app's settings screen. onCreateView fills the fixed labels and wires
 * the click and switch listeners once. onResume redraws the parts that depend on live state:
 * premium, account, regional stations and Alexa linking. Premium status arrives through Observer:
 * onResume registers with premiumStatusFeed, and both onPause and update() deregister, so each
 * resume yields at most one redraw. Account deletion runs through a chain of dialogs that
 * onDialogPositiveClick tells apart by fragment tag, ending in an OkHttp DELETE whose success logs
 * the user out. A static instance field exposes the fragment while its view exists.
 */
package com.bratebex.listen.controller.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.ListenActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.adapter.SettingsRegionStationsAdapter;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.welredor.ShepherdUserFeed;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.OnAlexaAppToAppListener;
import com.bratebex.listen.view.AimSwitch;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Implements four callback interfaces. The two dialog listeners receive button results,
 * OnAlexaAppToAppListener receives link progress, and Observer receives premium status
 * notifications. All of them route back into the same update methods that onResume calls, so a
 * state change and a resume draw the screen the same way.
 */
public class SettingsFragment extends ListenFragment implements MessageDialogFragment.MessageDialogListener, OnAlexaAppToAppListener,
        Observer, DeleteAccountConfirmDialogFragment.DeleteAccountConfirmDialogListener {
    /**
     * Used as the log tag by the dialog, delete and Play subscription paths; other paths log with
     * their own literal tags.
     */
    private static final String TAG = "SettingsFragment";
    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * before the first view is built and after it is torn down. newInstance does not touch it.
     */
    private static SettingsFragment instance = null;    // Singleton
    // GUI
    private RecyclerView recItems;
    /**
     * Rebuilt by every updateRegionSettings pass that finds at least one regional station; it is
     * not reused between resumes.
     */
    private SettingsRegionStationsAdapter regionalStationsAdapter;
    // Network
    private final OkHttpClient client = new OkHttpClient();
    //Delete User Feed
    private ShepherdUserFeed shepherdDeleteFeed = new ShepherdUserFeed();

    /************************************
     * INITIALISE                       *
     ************************************/
    // Factory
    public static SettingsFragment newInstance() {
        // Attaches an empty argument bundle; all configuration is read from the application object
        // at view creation rather than from arguments.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callers must handle null, since the field is only populated while a view exists.
     */
    public static SettingsFragment getInstance() {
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
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        // A single try wraps all view setup. If any lookup or language string fails, the remaining
        // setup steps are silently skipped, yet the partly built view is still returned and
        // instance is still set.
        try {
            // GUI
            ((TextView) rootView.findViewById(R.id.txtHeader)).setText(app.getLanguageString("settings_settings_title"));

            // - Device
            ((TextView) rootView.findViewById(R.id.txtDeviceOptionsTitle)).setText(app.getLanguageString("settings_device_options_title"));
            // Car mode and sleep timer buttons both hand off to other activities; see their
            // listeners for how.
            Button btnCarMode = rootView.findViewById(R.id.btnCarMode);
            btnCarMode.setText(app.getLanguageString("settings_car_mode"));
            btnCarMode.setOnClickListener(onCarModeClickListener);
            Button btnSleepTimer = rootView.findViewById(R.id.btnSleepTimer);
            btnSleepTimer.setText(app.getLanguageString("settings_sleep_timer"));
            btnSleepTimer.setOnClickListener(onSleepTimerClickListener);

            // - Audio
            ((TextView) rootView.findViewById(R.id.txtAudioTitle)).setText(app.getLanguageString("settings_audio_title"));

            //AUTOPLAY
            SwitchCompat swiAutoplay = rootView.findViewById(R.id.swiAutoplay);
            // The stored value is applied before the listener is attached, so restoring the switch
            // does not send an analytics event or call setAutoPlay again.
            swiAutoplay.setText(app.getLanguageString("settings_audio_auto_play"));
            swiAutoplay.setChecked(app.isAutoPlay());
            swiAutoplay.setOnCheckedChangeListener(onAutoplayListener);

            //HQ ON MOBILE DATA
            SwitchCompat swiHqOnMobileData = (SwitchCompat)rootView.findViewById(R.id.swiHqOnMobileData);
            swiHqOnMobileData.setText(app.getLanguageString("settings_audio_hq_on_mobile"));
            // Here the listener is attached before setChecked, so a stored true value runs
            // onHqOnMobileListener once during view creation. That run sends the analytics event,
            // re-saves the setting and may restart a stream playing on mobile data.
            swiHqOnMobileData.setOnCheckedChangeListener(onHqOnMobileListener);
            swiHqOnMobileData.setChecked(app.settings.getBoolean("hqOnMobileData"));
            // Only shown to logged in users
            swiHqOnMobileData.setVisibility(app.initFeed.isUserLoggedIn() ? View.VISIBLE : View.GONE);

            ((TextView) rootView.findViewById(R.id.txtRegionTitle)).setText(app.getLanguageString("settings_region_title"));
            ((TextView) rootView.findViewById(R.id.txtRegionInfo)).setText(app.getLanguageString("settings_region_info"));

            // - Premium
            Button btnPremiumSupport = rootView.findViewById(R.id.btnPremiumSupport);
            // Visibility of this button is decided later by updatePremiumButtons; here only its
            // text and listener are set.
            btnPremiumSupport.setText(app.getLanguageString("settings_premium_support"));
            btnPremiumSupport.setOnClickListener(onPremiumSupportClickListener);

            // Opens the support guide in the in-app browser; the URL is resolved at click time,
            // not here.
            Button btnSupportGuide = rootView.findViewById(R.id.btnSupportGuide);
            btnSupportGuide.setText(app.getLanguageString("settings_support_guide"));
            btnSupportGuide.setOnClickListener(onSupportGuideClickListener);

            // - General
            Button btnGeneralRate = rootView.findViewById(R.id.btnGeneralRate);
            btnGeneralRate.setText(app.getLanguageString("settings_general_rate"));
            btnGeneralRate.setOnClickListener(onRateClickListener);
            Button btnGeneralFeedback = rootView.findViewById(R.id.btnGeneralFeedback);
            btnGeneralFeedback.setText(app.getLanguageString("settings_general_feedback"));
            btnGeneralFeedback.setOnClickListener(onFeedbackClickListener);
            Button btnGeneralNielsen = rootView.findViewById(R.id.btnGeneralNielsen);
            // When the flag is off the button is hidden and never gets a listener, so the opt-out
            // page cannot be reached from this screen.
            if (app.isNielsenEnabled()) {
                btnGeneralNielsen.setText(app.getLanguageString("settings_general_nielsen"));
                btnGeneralNielsen.setOnClickListener(onNielsenClickListener);
            } else {
                btnGeneralNielsen.setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(R.id.txtGeneralVersion)).setText(app.getLanguageString("settings_general_version"));
            ((TextView) rootView.findViewById(R.id.txtGeneralVersionNo)).setText("v" + Utils.getVersionName(getContext(), this.getClass()));

            // STAGING TESTING
            SwitchCompat swiStagingApi = rootView.findViewById(R.id.swiStagingApi);
            // As with autoplay, the switch is set before its listener so restoring the stored flag
            // shows no restart toast.
            boolean swiStagingApiSetOn = app.settings.getBoolean("staging");
            swiStagingApi.setChecked(swiStagingApiSetOn);
            swiStagingApi.setOnCheckedChangeListener(onStagingListener);

            // Development options only when a staging API is configured
            if (app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "stagingApiSslUrl")) {
                // The development block depends only on whether a staging URL exists under the
                // base app id, not on whether staging is currently switched on.
                rootView.findViewById(R.id.lytDevelopment).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.lytDevelopment).setVisibility(View.GONE);
            }

            ((TextView) rootView.findViewById(R.id.txtDeviceInfo)).setText(getDeviceInfo());

            // AlexaAccountLinking

            //Add listener
            AlexaAccountManager.getInstance().setListener(this);
            // The manager's listener is set just before this call, so link callbacks that arrive
            // later reach onAlexaLinkSuccess, onAlexaLinkFailure and onAlexaLinkLoading.
            updateAlexaLinkButton();


        } catch (Exception e) {
            // Just catch it
        }


        // Singleton
        instance = this;

        // Returned even when the try block bailed out early.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the assignment in onCreateView so the static reference never outlives the
        // view.
        instance = null;    // Singleton
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /************************************
     * PAUSE / RESUME                   *
     ************************************/
    @Override
    public void onPause() {
        // The call to super comes first, then the observer is removed so no premium notification
        // redraws a paused screen.
        super.onPause();
        try {
            // Unregister to updates
            if (app != null && app.initFeed != null) {
                // The null checks let this run safely when the app object or its init feed was
                // never set up.
                app.initFeed.premiumStatusFeed.deleteObserver(this);
            }
        } catch (Exception e) {
            // Just catch it
        }
    }

    @Override
    public void onResume() {
        // When the fragment is not the visible page, nothing below runs and the sections keep
        // whatever state the last full resume drew.
        super.onResume();

        // Check fragment is current
        if (!getUserVisibleHint())
            return;

        // Any exception stops the remaining refresh steps without reporting; steps already run
        // keep their effect.
        try {
            // Simple - just want to call these here!
            tint();

            // Register for premium status updates
            if (app != null && app.initFeed != null) {
                // Registers this fragment for one premium status notification. update()
                // deregisters it on arrival, and onPause deregisters it if none came.
                app.initFeed.startPremiumStatusFeed(this);
            }

            // Reload buttons
            updatePremiumButtons();
            // Account, region and Alexa sections have no observer of their own, so this resume
            // pass is their only refresh apart from the Alexa callbacks.
            updateAccountButtons();
            // Region list is rebuilt from stored location settings on every full resume.
            updateRegionSettings();

            //Update Alexa Button
            updateAlexaLinkButton();

        } catch (Exception e) {
            // Just catch it
        }
    }

    /***********************************
     * LISTENERS                       *
     ***********************************/
    // Auto Play
    public CompoundButton.OnCheckedChangeListener onAutoplayListener = new CompoundButton.OnCheckedChangeListener() {
        // The analytics label is "on" or "off" to match the new checked state; the value argument
        // is always 0.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "auto start", isChecked ? "on" : "off", 0L);
            //
            app.setAutoPlay(isChecked);

        }
    };


    //HQ ON MOBILE LISTENER
    public CompoundButton.OnCheckedChangeListener onHqOnMobileListener = new CompoundButton.OnCheckedChangeListener() {
        // Besides updating the app, the choice is written to settings under hqOnMobileData, the
        // same key onCreateView reads to restore the switch.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "hq audio", isChecked ? "on" : "off", 0L);
            // Update settings
            app.setHighQualityOnMobileData(isChecked);
            // save() persists the change; set() alone would be lost if the process ended.
            app.settings.set("hqOnMobileData", isChecked);
            // Persisting happens before any stream restart, so the new preference is stored even
            // if the restart below throws.
            app.settings.save();

            // Restart the stream if playing on mobile data
            if (app.isPlaying() && !Utils.isNetworkWiFi(app)) {
                // the flag for whether to start streaming HQ or LQ if on MOBILE data
                app.stopStreaming();

                    // The stream is restarted only when audio is playing and the network is not
                    // WiFi. On WiFi the running stream is left alone. The HQ or LQ choice comes
                    // from StationManager, not from isChecked.
                    boolean isStreamHQ = StationManager.getInstance().isHq();
                    // Logs the quality flag that will be passed to initStream.
                    Log.d("HQ/LQ: HQ: " + isStreamHQ);
                    // Re-initialises with the current station's name, description and both URLs,
                    // so the station must be non-null whenever playback is active.
                    app.initStream(app.currentStation.getName(), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), isStreamHQ, true);
                    // Must follow initStream, since it starts whatever stream was just configured.
                    app.startStreaming();
            }
        }
    };

    // Playlist
    public View.OnClickListener onPlaylistClickListener = new View.OnClickListener() {
        // Opens the current station's playlist in the in-app browser, titled with the station name
        // and tinted with its background colour.
        @Override
        public void onClick(View v) {
            // The log text names a timer listener, but this is the playlist listener.
            Log.d("onPlaylistTimerClickListener()");

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "playlist", app.currentStation.getId(), 0L);

            // Launch in-app browser
            BrowserFragment oFragment = BrowserFragment.newInstance();
            // The URL, title and header colour all come from the current station, so this listener
            // assumes a station is selected.
            oFragment.setUrl(app.getCurrentStationPlaylistUrl());
            oFragment.setTitle(app.getCurrentStationName() + " " + app.getLanguageString("settings_playlist_title"));
            oFragment.setHeaderColor(app.getCurrentStationBackgroundColor());
            // Adding with a fade on top keeps the settings fragment underneath for back
            // navigation.
            addFragmentOnTopWithFade(oFragment, true);
        }
    };

    /**
     * Composes an email to the current station's studio with an empty subject and body.
     */
    public View.OnClickListener onMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event below reads currentStation directly, so it needs a selected
            // station.
            Log.d("onMessageClickListener()");

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "message studio", app.currentStation.getId(), 0L);

            // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle email.
            android.content.Intent oIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            oIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            oIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // The type is set after the extras; the order of these calls does not matter to the
            // intent.
            oIntent.setType("message/rfc822");

            // A null studio address is replaced with a fixed fallback recipient rather than
            // sending with no recipient.
            String studioEmail = app.getCurrentStationStudioEmail();
            oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{studioEmail == null ? "studio@station.example" : studioEmail});

            // createChooser forces the app picker even if the user set a default mail app.
            try {
                startActivity(android.content.Intent.createChooser(oIntent, "Send Mail"));
            } catch (ActivityNotFoundException ex) {
                // When no app can handle the intent the user sees a localized toast instead of a
                // crash.
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens CarModeActivity for a result.
     */
    public View.OnClickListener onCarModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event below carries no label.
            Log.d("onCarModeClickListener()");

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "car mode", null, 0L);

            // Launch car mode activity
            Intent oIntent = new Intent(getActivity(), CarModeActivity.class);
            // Request code 1238 is distinct from the 1234 used by the login paths, so results from
            // the two can be told apart.
            startActivityForResult(oIntent, 1238);
        }
    };

    /**
     * Delegates the sleep timer to the host activity.
     */
    public View.OnClickListener onSleepTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast that follows requires the host activity to be a ListenActivity; any other
            // host throws ClassCastException.
            Log.d("onSleepTimerClickListener()");

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "sleep timer", null, 0L);

            ((ListenActivity) getActivity()).startSleepTimerActivity();
        }
    };

    /**
     * Resolves the support guide URL with a per-app override. If globalConfigFeed has
     * supportGuideUrl under app.appId, that value is used. Otherwise the value under "all" is
     * used.
     */
    public View.OnClickListener onSupportGuideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses BrowserNoAuthFragment rather than BrowserFragment for this page.
            Log.d("onSupportGuideClickListener()");
            //CREATE THE DIALOG FRAGMENT
            BrowserNoAuthFragment oFragment = BrowserNoAuthFragment.newInstance();

            // The "all" value is read even when an override exists; it is simply not used in that
            // case.
            String defaultSupportGuideURL = app.globalConfigFeed.getValue("all", "supportGuideUrl");
            String overriddenSupportGuideURL = "";

            // hasValue decides between the two sources. A present but null override would still be
            // chosen over the default.
            if (app.globalConfigFeed.hasValue(app.appId, "supportGuideUrl")) {
                overriddenSupportGuideURL = app.globalConfigFeed.getValue(app.appId, "supportGuideUrl");
                oFragment.setUrl(overriddenSupportGuideURL);
            } else {
                //USE THE ONE FROM THE GLOBALCONFIG FILE
                oFragment.setUrl(defaultSupportGuideURL);
            }

            // The title reuses the button's own language string.
            oFragment.setTitle(app.getLanguageString("settings_support_guide"));
            addFragmentOnTopWithFade(oFragment, true);
        }
    };

    /**
     * Emails premium support. The subject comes from a language string and the body is the
     * diagnostic template built by getFeedbackMessage.
     */
    public View.OnClickListener onPremiumSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same recipient resolution is repeated in LinkClick.onClick; keep the two in step
            // when changing either.
            Log.d("onPremiumSupportClickListener()");

            // Launch email
            android.content.Intent oIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            // The subject key is the same one used for the subscription button label.
            oIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app.getLanguageString("settings_premium_subscription"));
            oIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFeedbackMessage());
            oIntent.setType("message/rfc822");
            // Recipient order is the per-app premiumEmail first, then the "all" value, then a
            // fixed fallback when the chosen value is null.
            String defaultEmailRecip = app.globalConfigFeed.getValue("all", "premiumEmail");
            String overrideEmailRecip = "";

            // Only the override's presence is checked; a present null override goes straight to
            // the fixed fallback, skipping the "all" value.
            if (app.globalConfigFeed.hasValue(app.appId, "premiumEmail")) {
                overrideEmailRecip = app.globalConfigFeed.getValue(app.appId, "premiumEmail");
                // The fallback applies when the override key exists but its value is null.
                oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{overrideEmailRecip == null ? "premium-app@support.example" : overrideEmailRecip});
            } else {
                //ELSE IF NO OVERRIDE, USE THE DEFAULT ONE FROM GLOBALCONFIG
                oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{defaultEmailRecip == null ? "premium-app@support.example" : defaultEmailRecip});
            }

            // The chooser and toast handling match the other email listeners.
            try {
                startActivity(android.content.Intent.createChooser(oIntent, "Send Mail"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts LoginActivity flagged as coming from settings.
     */
    public View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only launches the activity; the account buttons are redrawn by the next onResume.
            Log.d("onLoginClickListener()");
            // Launch login activity
            Intent oIntent = new Intent(getActivity(), LoginActivity.class);
            // fromSettings tells LoginActivity where the request came from; the Alexa path sets
            // the same flag.
            oIntent.putExtra("fromSettings", true);
            // Request code 1234 is shared with the Alexa login branch in
            // onAmazonLinkClickListener.
            startActivityForResult(oIntent, 1234);
        }
    };

    /**
     * Asks for confirmation before logging out.
     */
    public View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The actual logout happens only in onDialogPositiveClick.
            Log.d("onLogoutClickListener()");

            // A fresh dialog is created on each click.
            MessageDialogFragment oDialogFragment = new MessageDialogFragment();
            // The tag passed to show below, LogoutCheckDialog, is the key onDialogPositiveClick
            // matches to perform the logout.
            oDialogFragment.init(app.getLanguageString("settings_logout_dialog_title"), app.getLanguageString("settings_logout_dialog_message"), true, 5);
            // Shown through the child fragment manager so the dialog is tied to this fragment's
            // lifecycle.
            oDialogFragment.show(getChildFragmentManager(), "LogoutCheckDialog");
            // The listener is attached after show; both button callbacks come back to this
            // fragment.
            oDialogFragment.setListener(SettingsFragment.this);
        }
    };

    /**
     * First step of account deletion, which branches on premium status.
     */
    public View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flow is DeletePremiumDialog (premium users only), then DeleteCheckDialog, then
            // DeleteConfirmDialog, then startDeleteFeed.
            Log.d("onDeleteClickListener()");

            // One dialog instance serves both branches.
            MessageDialogFragment oDialogFragment = new MessageDialogFragment();
            // Premium users are warned about their subscription first.
            if (app.isUserPremium()) {
                oDialogFragment.init(app.getLanguageString("settings_account_delete_dialog_title"), app.getLanguageString("settings_account_delete_premium_subscription_message"), true, 5);
                // In the premium branch the negative button is labelled "Settings";
                // onDialogNegativeClick opens Play subscriptions for that tag.
                oDialogFragment.setButtonText(app.getLanguageString("location_permission_dialog_ok"), "Settings");
                // DeletePremiumDialog's positive button continues to the same DeleteCheckDialog
                // the non-premium branch shows directly.
                oDialogFragment.show(getChildFragmentManager(), "DeletePremiumDialog");
            } else {
                // Non-premium users skip straight to the delete check.
                oDialogFragment.init(app.getLanguageString("settings_account_delete_dialog_title"), app.getLanguageString("settings_account_delete_dialog_message"), true, 5);
                // The button labels are delete and cancel; only the positive one is handled.
                oDialogFragment.setButtonText(app.getLanguageString("settings_account_delete_dialog_delete"), app.getLanguageString("cancel"));
                // The tag must match the DeleteCheckDialog constant in onDialogPositiveClick.
                oDialogFragment.show(getChildFragmentManager(), "DeleteCheckDialog");
            }
            // Set after show, as in the other dialog listeners.
            oDialogFragment.setListener(SettingsFragment.this);
        }

    };

    /**
     * Opens account preferences in the in-app browser.
     */
    public View.OnClickListener onPreferencesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resolved in two tiers, and the page is only opened if the result looks like a web
            // URL.
            String prefsUrl;

            // First choice is appPreferencesUrl under the base app id.
            if (app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "appPreferencesUrl")) {
                // Used as is; there is no null check on this tier.
                prefsUrl = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "appPreferencesUrl");
            } else {
                // Without a base-app value, one of two "all" keys is chosen by comparing the
                // package name.
                if ((app.getPackageName()).equals("com.android.abr")) {
                    // Key used when the package matches.
                    prefsUrl = app.globalConfigFeed.getValue("all", "absolutePreferencesUrl");
                } else {
                    // Key used for every other package.
                    prefsUrl = app.globalConfigFeed.getValue("all", "bauerPreferencesUrl");
                }
            }

            // A null URL or one not starting with "http" makes the click do nothing, with no
            // message to the user.
            if (prefsUrl != null && prefsUrl.startsWith("http")) {
                // A new browser fragment is created per click.
                BrowserFragment oFragment = BrowserFragment.newInstance();
                oFragment.setUrl(prefsUrl);
                oFragment.setTitle(app.getLanguageString("settings_account_preferences"));
                addFragmentOnTopWithFade(oFragment, true);
            }
        }
    };

    /**
     * Opens terms only when getTermsUrl returns an http(s) URL. updateAccountButtons hides this
     * button otherwise, so the guard here is a second check.
     */
    public View.OnClickListener onTermsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time, so a URL that changed since the last resume is honoured.
            String termsUrl = app.getTermsUrl();
            // Any other value makes the click do nothing.
            if (termsUrl != null && termsUrl.startsWith("http")) {
                // Uses BrowserFragment, like the privacy and preferences pages.
                BrowserFragment oFragment = BrowserFragment.newInstance();
                oFragment.setUrl(termsUrl);
                oFragment.setTitle(app.getLanguageString("settings_account_terms"));
                addFragmentOnTopWithFade(oFragment, true);
            }
        }
    };

    /**
     * Starts Alexa account linking, or login first when the user is signed out.
     */
    public View.OnClickListener onAmazonLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs under the AlexaAcc tag used by all linking code here.
            android.util.Log.d("AlexaAcc", "onAmazonLinkClickListener()");

            // Already linked (skill enabled)
            if (AlexaAccountManager.getInstance().status == 0) {
                // Status 0 is the value updateAlexaLinkButton treats as linked; that method also
                // disables the button in that state.
                return;
            }

            // Send google analytics.
            AnalyticsManager.getInstance().sendEvent("alexa", "alexa_linked_settings", null, 0L);

            // A logged-in user goes straight to the app-to-app intent from AlexaAccountManager.
            if (app.isUserLoggedIn()) {
                // Logged only on the app-to-app branch.
                android.util.Log.d("AlexaAcc", "User is logged in...");
                // Linking progress then comes back through the onAlexaLink callbacks.
                startActivity(AlexaAccountManager.getInstance().getAlexaAppToAppIntent(getContext()));
            } else {
                // Launch login activity
                Intent oIntent = new Intent(getActivity(), LoginActivity.class);
                // Same login launch as onLoginClickListener, with an added reason string.
                oIntent.putExtra("fromSettings", true);
                // alexaReasonText carries a localized explanation for the login screen.
                oIntent.putExtra("alexaReasonText", app.getLanguageString("alexa_user_login_reason_message"));
                // Shares request code 1234 with the plain login button.
                startActivityForResult(oIntent, 1234);
            }
        }
    };

    /**
     * Opens the privacy policy in the in-app browser, using the same guard as the terms listener.
     */
    public View.OnClickListener onPrivacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time rather than cached from the last resume.
            String privacyUrl = app.getPrivacyUrl();
            // A null or non-http value means nothing happens.
            if (privacyUrl != null && privacyUrl.startsWith("http")) {
                // Logs the URL under the IMD tag before opening it.
                android.util.Log.d("IMD", "url: " + privacyUrl);
                // A new browser fragment is created per click.
                BrowserFragment oFragment = BrowserFragment.newInstance();
                // The title uses the same key as the button text.
                oFragment.setUrl(privacyUrl);
                // Title matches the button text set in updateAccountButtons.
                oFragment.setTitle(app.getLanguageString("settings_account_privacy"));
                // The fade-on-top pattern keeps settings underneath.
                addFragmentOnTopWithFade(oFragment, true);
            }
        }
    };

    /**
     * Opens the opt-out page for the Nielsen setting, with the same http guard. This listener is
     * only attached when isNielsenEnabled was true at view creation.
     */
    public View.OnClickListener onNielsenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null or non-http URL makes the click a no-op.
            String nielsenOptOut = app.getNielsenOptOutUrl();
            if (nielsenOptOut != null && nielsenOptOut.startsWith("http")) {
                // Logs the URL under the IMD tag, as the privacy listener does.
                android.util.Log.d("IMD", "url: " + nielsenOptOut);
                // Reuses BrowserFragment like the other policy pages.
                BrowserFragment oFragment = BrowserFragment.newInstance();
                // The URL passes the http check before it is set.
                oFragment.setUrl(nielsenOptOut);
                // The title reuses the button's language string.
                oFragment.setTitle(app.getLanguageString("settings_general_nielsen"));
                // The fade-on-top pattern keeps settings underneath.
                addFragmentOnTopWithFade(oFragment, true);
            }
        }
    };

    /**
     * Hands the rating flow to the application object with the host activity.
     */
    public View.OnClickListener onRateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getActivity() is passed as is, so this assumes the fragment is attached.
            app.rateThisApp(getActivity());
        }
    };

    /**
     * Sends general feedback to the current station.
     */
    public View.OnClickListener onFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launch email
            android.content.Intent oIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            // The subject tokens are filled in getFeedbackSubject.
            oIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getFeedbackSubject());
            // The body carries device, version, network and listener-id details from
            // getFeedbackMessage.
            oIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFeedbackMessage());
            // The message/rfc822 type limits the chooser to email apps.
            oIntent.setType("message/rfc822");

            // The recipient is the station's feedbackEmail attribute. With no current station or
            // no such attribute, it falls back to a fixed address.
            String stationRecipient = null != app.currentStation ? app.currentStation.getAttribute("feedbackEmail") : null;
            // The recipient is wrapped in an array, as EXTRA_EMAIL requires.
            oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{stationRecipient == null ? "studio@station.example" : stationRecipient});

            // The chooser is forced even when a default mail app exists.
            try {
                startActivity(android.content.Intent.createChooser(oIntent, "Send Mail"));
            } catch (ActivityNotFoundException ex) {
                // Same localized toast as the other email paths.
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles a tap on a regional station row.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the station from the tapped view.
            Log.d("onStationButtonListener()");

            // The tapped view's tag must hold a StationItem; any other tag throws
            // ClassCastException.
            StationItem item = (StationItem) v.getTag();
            // item.toString() here also throws if the tag is null.
            Log.d("station: " + item.toString());

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("settings", "region selection", item.getId(), 0L);
            ((ListenActivity) getActivity()).startRegionActivity(item, true);
        }
    };

    /**
     * Click span that replaces every link in the premium "other subscription" text. Only a mailto:
     * target does anything: it composes the same premium support email as
     * onPremiumSupportClickListener. The address inside the link is ignored in favour of the
     * configured premiumEmail, and links of any other scheme become inert.
     */
    private class LinkClick extends ClickableSpan {
        /**
         * Stored only to test its scheme; the link's address itself is never used.
         */
        private String mUrl;

        /**
         * Package-private constructor; instances are made only in updatePremiumButtons.
         */
        LinkClick(String url) {
            mUrl = url;
        }

        /**
         * Runs when the user taps the linked text.
         */
        @Override
        public void onClick(View widget) {
            //USER CLICKED E-MAIL
            if (mUrl.startsWith("mailto:")) {
                // Launch email
                android.content.Intent oIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                // Same subject as the premium support button.
                oIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app.getLanguageString("settings_premium_subscription"));
                // Same diagnostic body as the premium support button.
                oIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFeedbackMessage());
                // The message/rfc822 type limits the chooser to email apps.
                oIntent.setType("message/rfc822");
                // Recipient resolution matches onPremiumSupportClickListener: per-app override,
                // then "all", then a fixed fallback.
                String defaultEmailRecip = app.globalConfigFeed.getValue("all", "premiumEmail");
                // Assigned only if an override key exists.
                String overrideEmailRecip = "";

                // hasValue decides the source, not the override's value.
                if (app.globalConfigFeed.hasValue(app.appId, "premiumEmail")) {
                    overrideEmailRecip = app.globalConfigFeed.getValue(app.appId, "premiumEmail");
                    // A present null override goes to the fixed fallback.
                    oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{overrideEmailRecip == null ? "premium-app@support.example" : overrideEmailRecip});
                } else {
                    //ELSE IF NO OVERRIDE, USE THE DEFAULT ONE FROM GLOBALCONFIG
                    oIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{defaultEmailRecip == null ? "premium-app@support.example" : defaultEmailRecip});
                }

                // Chooser plus toast fallback, as elsewhere.
                try {
                    startActivity(android.content.Intent.createChooser(oIntent, "Send Mail"));
                } catch (ActivityNotFoundException ex) {
                    // getActivity() supplies the toast context.
                    Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    // Privacy Preferences Button
    public View.OnClickListener onPrivacyPreferencesButtonListener = new View.OnClickListener() {
        // Opens the consent manager's privacy screen.
        @Override
        public void onClick(View v) {
            // Logs the tap before delegating.
            Log.d("onPrivacyPreferencesButtonListener()");

            // Show the Sourcepoint privacy manager
            SourcepointManager.getInstance().loadPrivacyManager();
        }
    };

    //DEVELOPMENT MODE // STAGING API
    public CompoundButton.OnCheckedChangeListener onStagingListener = new CompoundButton.OnCheckedChangeListener() {
        // Stores the staging flag and persists it immediately.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Both branches write the same key, so this is equivalent to storing isChecked.
            if (isChecked) {
                // Written on the checked branch.
                app.settings.set("staging", true);
            } else {
                // Written on the unchecked branch.
                app.settings.set("staging", false);
            }

            //UPDATE THE SETTINGS
            app.settings.save();

            // The toast tells the user the change only takes effect after a cold restart, so
            // nothing here switches the API at runtime.
            Toast.makeText(getContext(), "The app needs a cold restart to update the API...", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Opens the premium promotion from the status panel.
     */
    public View.OnClickListener onPremiumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the tap before showing the dialog.
            Log.d("onPremiumListener()");

            // Google Analytics
            AnalyticsManager.getInstance().sendEvent("premium_source", "settings promo", null, 1L);

            // The argument 0 is passed unchanged to showPremiumDialog.
            showPremiumDialog(0);
        }
    };

    /**
     * Opens the Play Store subscription page for the premium SKU in a browser or store app.
     */
    public View.OnClickListener onPremiumSubscriptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs only when the button is shown for Play Store purchases.
            Log.d("onPremiumSubscriptionListener()");
            // Open in browser
            try {
                // The URL is a template from the "all" config. For example, a template with #SKU#
                // and #PACKAGE# placeholders, given SKU premium_1 and package a.b, becomes the
                // same URL with those two values substituted.
                String url = app.globalConfigFeed.getValue("all", "premiumSubscriptionUrl");
                // Fill in the RevenueCat SKU and the package name
                url = url.replace("#SKU#", RevenueCatManager.getInstance().getPremiumSku()).replace("#PACKAGE#", app.getPackageName());
                // ACTION_VIEW lets the system pick the browser or store app.
                Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Only ActivityNotFoundException is caught, and silently.
                startActivity(oIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    };

    /************************************
     * UTILITY                          *
     ************************************/

    private void tint() {
        // Colours the three switches from the app colour. Called on every resume, so a changed app
        // colour is picked up.
        Log.d("tint()");

        // Looks up the three switches to tint.
        SwitchCompat oSwiAutoplay = rootView.findViewById(R.id.swiAutoplay);
        // The HQ switch is tinted even while it is hidden.
        SwitchCompat oSwiHqOnMobileData = (SwitchCompat) rootView.findViewById(R.id.swiHqOnMobileData);
        // The staging switch is tinted whether or not the development block is visible.
        SwitchCompat oSwiStagingApi = rootView.findViewById(R.id.swiStagingApi);

        // Order matters: ColorStateList returns the colour of the first matching state spec, and
        // the empty spec matches every state. With the empty spec placed second, a checked switch
        // gets index 0 and any other switch gets index 1.
        int[][] iStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        // Thumb: app colour when checked, grey_555 otherwise.
        int[] iThumbColors = new int[]{
                app.getAppColor(),
                app.getResources().getColor(R.color.grey_555),
        };

        // Track: a lightened app colour when checked, grey_ccc otherwise.
        int[] iFillColors = new int[]{
                lightenColor(app.getAppColor()),
                app.getResources().getColor(R.color.grey_ccc),
        };

        // Both lists share the same state order as iStates.
        ColorStateList oThumbColorState = new ColorStateList(iStates, iThumbColors);
        // Built once and shared by all three switches.
        ColorStateList oFillColorState = new ColorStateList(iStates, iFillColors);

        // Thumb tints apply the thumb list to each switch.
        oSwiAutoplay.setThumbTintList(oThumbColorState);
        oSwiHqOnMobileData.setThumbTintList(oThumbColorState);
        oSwiStagingApi.setThumbTintList(oThumbColorState);

        // MULTIPLY blends the tint with the track drawable's own pixels rather than replacing
        // them.
        oSwiAutoplay.setTrackTintList(oFillColorState);
        oSwiAutoplay.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
        oSwiHqOnMobileData.setTrackTintList(oFillColorState);
        oSwiHqOnMobileData.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
        oSwiStagingApi.setTrackTintList(oFillColorState);
        oSwiStagingApi.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Redraws the account and privacy section. The header hides only when login is disabled and
     * there are no usable privacy or terms URLs. The login buttons hide when login is disabled and
     * no user is logged in. Otherwise logged-in users get logout, delete, preferences and the HQ
     * switch, and logged-out users get only login. A user already logged in while login is
     * disabled still gets the logged-in set.
     */
    public void updateAccountButtons() {
        // Logged under the generic LOG tag.
        android.util.Log.d("LOG", "updateAccountButtons()");

        // Returns before touching any view when the app object is missing.
        if (app == null) return;

        // A URL counts as usable only when non-null and starting with "http"; the same test gates
        // the buttons below.
        boolean oTermsEnabled = app.getTermsUrl() != null && app.getTermsUrl().startsWith("http");
        // The same test for the privacy URL.
        boolean oPrivectPolicyEnabled = app.getPrivacyUrl() != null && app.getPrivacyUrl().startsWith("http");

        // Header
        TextView txtAccountTitle = rootView.findViewById(R.id.txtAccountTitle);
        // All three conditions must fail for the header to hide.
        if (!app.isUserLogInEnabled() && !oPrivectPolicyEnabled && !oTermsEnabled) {
            txtAccountTitle.setVisibility(View.GONE);
        } else {
            // The header text is set only when it is shown.
            txtAccountTitle.setText(app.getLanguageString("settings_account"));
            txtAccountTitle.setVisibility(View.VISIBLE);
        }

        // All account buttons are looked up on every call.
        Button btnAccountLogin = rootView.findViewById(R.id.btnAccountLogin);
        // Logout and delete share visibility with preferences.
        Button btnAccountLogout = rootView.findViewById(R.id.btnAccountLogout);
        // Delete is only reachable while logged in.
        Button btnAccountDelete = rootView.findViewById(R.id.btnAccountDelete);
        // Preferences is also limited to logged-in users.
        Button btnAccountPreferences = rootView.findViewById(R.id.btnAccountPreferences);

        // Privacy, terms and privacy preferences are decided independently of login.
        Button btnAccountPrivacy = rootView.findViewById(R.id.btnAccountPrivacy);
        // Shown only when the terms URL passes the http test.
        Button btnAccountTerms = rootView.findViewById(R.id.btnAccountTerms);
        // Shown only when the consent manager is enabled.
        Button btnAccountPrivacyPreferences = rootView.findViewById(R.id.btnAccountPrivacyPreferences);

        // The same view that onCreateView treats as a SwitchCompat, fetched here as AimSwitch.
        AimSwitch swiHqOnMobileData = rootView.findViewById(R.id.swiHqOnMobileData);

        // Account - Login Enabled / Logged Out
        if (!app.isUserLogInEnabled() && !app.isUserLoggedIn()) {
            // Login disabled and logged out hides every account action.
            btnAccountLogin.setVisibility(View.GONE);
            // Logout is hidden in this branch.
            btnAccountLogout.setVisibility(View.GONE);
            // Delete is hidden in this branch.
            btnAccountDelete.setVisibility(View.GONE);
            // Preferences is hidden in this branch.
            btnAccountPreferences.setVisibility(View.GONE);
            // Also hides the HQ switch, overriding the visibility set in onCreateView.
            swiHqOnMobileData.setVisibility(View.GONE);
        } else {
            // Login
            btnAccountLogin.setText(app.getLanguageString("settings_account_login"));
            // Text and listeners are attached every time, even for buttons about to be hidden.
            btnAccountLogin.setOnClickListener(onLoginClickListener);

            // Logout
            btnAccountLogout.setText(app.getLanguageString("settings_account_logout"));
            // Logout leads to the LogoutCheckDialog confirmation.
            btnAccountLogout.setOnClickListener(onLogoutClickListener);

            // Delete
            btnAccountDelete.setText(app.getLanguageString("settings_account_delete"));
            // Delete starts the tagged dialog chain.
            btnAccountDelete.setOnClickListener(onDeleteClickListener);

            // Preferences
            btnAccountPreferences.setText(app.getLanguageString("settings_account_preferences"));
            // Preferences opens the resolved preferences URL.
            btnAccountPreferences.setOnClickListener(onPreferencesClickListener);

            // Logged-in state decides which half of the buttons is visible.
            if (app.isUserLoggedIn()) {
                // Login is hidden while logged in.
                btnAccountLogin.setVisibility(View.GONE);
                // Logout is shown while logged in.
                btnAccountLogout.setVisibility(View.VISIBLE);
                // Delete is shown while logged in.
                btnAccountDelete.setVisibility(View.VISIBLE);
                // Preferences is shown while logged in.
                btnAccountPreferences.setVisibility(View.VISIBLE);
                // The HQ switch is shown only for logged-in users.
                swiHqOnMobileData.setVisibility(View.VISIBLE);
            } else {
                // Logged out with login enabled: login only.
                btnAccountLogin.setVisibility(View.VISIBLE);
                // Logout is hidden when logged out.
                btnAccountLogout.setVisibility(View.GONE);
                // Delete is hidden when logged out.
                btnAccountDelete.setVisibility(View.GONE);
                // Preferences is hidden when logged out.
                btnAccountPreferences.setVisibility(View.GONE);
                // The HQ switch is hidden when logged out.
                swiHqOnMobileData.setVisibility(View.GONE);
            }
        }

        // Privacy
        ((TextView) rootView.findViewById(R.id.txtPrivacyTitle)).setText(app.getLanguageString("settings_privacy"));
        // The button appears only with a usable privacy URL.
        if (oPrivectPolicyEnabled) {
            // Text is set only when shown.
            btnAccountPrivacy.setText(app.getLanguageString("settings_account_privacy"));
            // The listener repeats the URL check at click time.
            btnAccountPrivacy.setOnClickListener(onPrivacyClickListener);
            // Made visible last, after text and listener are set.
            btnAccountPrivacy.setVisibility(View.VISIBLE);
        } else {
            // Hidden without a usable URL.
            btnAccountPrivacy.setVisibility(View.GONE);
        }
        // Same pattern for terms.
        if (oTermsEnabled) {
            // Text is set only when shown.
            btnAccountTerms.setText(app.getLanguageString("settings_account_terms"));
            // The listener repeats the URL check at click time.
            btnAccountTerms.setOnClickListener(onTermsClickListener);
            // Made visible last.
            btnAccountTerms.setVisibility(View.VISIBLE);
        } else {
            // Hidden without a usable URL.
            btnAccountTerms.setVisibility(View.GONE);
        }

        // Privacy preferences depend only on the consent manager being enabled.
        if (SourcepointManager.getInstance().isEnabled()) {
            // Text is set only when shown.
            btnAccountPrivacyPreferences.setText(app.getLanguageString("settings_account_privacy_preferences"));
            // Visibility is set before the listener here; the order has no effect.
            btnAccountPrivacyPreferences.setVisibility(View.VISIBLE);
            // The listener opens the consent manager's privacy screen.
            btnAccountPrivacyPreferences.setOnClickListener(onPrivacyPreferencesButtonListener);
        } else {
            // Hidden when the consent manager is disabled.
            btnAccountPrivacyPreferences.setVisibility(View.GONE);
        }
    }


    /**
     * Redraws the premium block, with three outcomes. A non-premium app hides the whole block. A
     * premium user gets the support button plus either the manage button, for Play Store
     * purchases, or link text. A non-premium user sees only the promotional status panel. Called
     * from onResume and from update() on the UI thread.
     */
    public void updatePremiumButtons() {
        // Logged under the generic LOG tag.
        android.util.Log.d("LOG", "updatePremiumButtons()");

        // Returns before touching any view when the app object is missing.
        if (app == null) return;

        // The whole premium block is one FrameLayout whose visibility follows isAppPremium.
        FrameLayout lytPremium = (FrameLayout) rootView.findViewById(R.id.lytPremium);

        // The three flags that drive the branches below are logged together.
        android.util.Log.d("LOG", "app.isAppPremium():" + app.isAppPremium());
        // User premium status picks the branch below.
        android.util.Log.d("LOG", "app.isUserPremium():" + app.isUserPremium());
        // Login state is logged for context only.
        android.util.Log.d("LOG", "app.isUserLoggedIn():" + app.isUserLoggedIn());

        // App not premium?
        if (!app.isAppPremium()) {
            // Returning here leaves the inner views as they were from any earlier call.
            lytPremium.setVisibility(View.GONE);
            return;
        }
        // App is premium!
        lytPremium.setVisibility(View.VISIBLE);

        // The promotional panel is a RelativeLayout with the id btnPremium.
        RelativeLayout lytPremiumStatus = (RelativeLayout) lytPremium.findViewById(R.id.btnPremium);
        // The manage-subscription button is shown only for Play Store purchases.
        Button btnPremiumSubscription = (Button) lytPremium.findViewById(R.id.btnPremiumSubscription);
        // The support button sits outside lytPremium, so it is looked up from rootView.
        Button btnPremiumSupport = (Button) rootView.findViewById(R.id.btnPremiumSupport);
        // Holds the HTML link text for purchases made elsewhere.
        TextView txtPremiumSubscriptionOther = lytPremium.findViewById(R.id.txtPremiumSubscriptionOther);


        // User premium? Show premium support and the subscription options for the payment source.
        if (app.isUserPremium()) {
            // Premium users get support and lose the promotional panel.
            btnPremiumSupport.setVisibility(View.VISIBLE);
            // The promotional panel is hidden for premium users.
            lytPremiumStatus.setVisibility(View.GONE);

            //GRAB THIS USERS SUB STATUS
            PremiumStatusItem oStatus = app.initFeed.getUserPremiumStatus();
            // Play Store subscriptions can be managed from the app
            if ((oStatus != null && oStatus.paymentSource != null && oStatus.paymentSource.equals("android")) || RevenueCatManager.getInstance().isPlayStorePurchase()) {
                // Reached when the stored payment source is "android" or RevenueCat reports a Play
                // Store purchase; either one is enough.
                btnPremiumSubscription.setVisibility(View.VISIBLE);
                // Text is set alongside visibility.
                btnPremiumSubscription.setText(app.getLanguageString("settings_premium_subscription"));
                // The listener opens the subscription page built from the URL template.
                btnPremiumSubscription.setOnClickListener(onPremiumSubscriptionListener);

                // The link text and the manage button are mutually exclusive.
                txtPremiumSubscriptionOther.setVisibility(View.GONE);
            } else {
                // Hidden for purchases made outside the Play Store.
                btnPremiumSubscription.setVisibility(View.GONE);
                //SHOW LINKS IF THIS IS NOT GOOGLE PLAY
                txtPremiumSubscriptionOther.setVisibility(View.VISIBLE);
                // fromHtml turns anchors in the language string into URLSpans, which the next
                // block replaces.
                txtPremiumSubscriptionOther.setText(Html.fromHtml(app.getLanguageString("settings_premium_subscription_other")));
                // LinkMovementMethod is what lets taps reach any ClickableSpan in the text.
                txtPremiumSubscriptionOther.setMovementMethod(LinkMovementMethod.getInstance());


                // Only spannable text is rewritten; plain text from fromHtml is left as is.
                CharSequence currentText = txtPremiumSubscriptionOther.getText();
                if (currentText instanceof Spannable) {
                    // end first spans the whole text to collect every URLSpan, then is reused per
                    // span.
                    int end = txtPremiumSubscriptionOther.getText().length();
                    // Read from the view to collect the original spans.
                    Spannable spannableText = (Spannable) txtPremiumSubscriptionOther.getText();
                    // Collects every URLSpan across the whole text.
                    URLSpan[] spans = spannableText.getSpans(0, end, URLSpan.class);
                    // A copy is built so its spans can be replaced.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(currentText);

                    // clearSpans drops every span, styling included, so only the LinkClick spans
                    // added next remain.
                    ssb.clearSpans();
                    // Each link gets a LinkClick over the same range. An anchor covering
                    // characters 10 to 17 becomes a LinkClick on 10 to 17.
                    for (URLSpan span : spans) {
                        // The positions are taken from the original text, since the copy's spans
                        // were cleared.
                        int start = spannableText.getSpanStart(span);
                        // Overwrites end with this span's own end position.
                        end = spannableText.getSpanEnd(span);
                        // Keeps the link target so LinkClick can test for mailto:.
                        LinkClick click = new LinkClick(span.getURL());
                        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at
                        // its edges.
                        ssb.setSpan(click, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Replaces the view text with the rewritten spans.
                    txtPremiumSubscriptionOther.setText(ssb);
                }

            }
        }
        // User not premium?
        else {
            // Non-premium users in a premium app see only the promotional panel.
            btnPremiumSupport.setVisibility(View.GONE);
            // The panel is shown with its two info lines.
            lytPremiumStatus.setVisibility(View.VISIBLE);
            // The manage button is hidden for non-premium users.
            btnPremiumSubscription.setVisibility(View.GONE);
            // The link text is hidden for non-premium users.
            txtPremiumSubscriptionOther.setVisibility(View.GONE);
            // The two info lines live inside the panel.
            TextView txtPremiumLine1 = lytPremiumStatus.findViewById(R.id.txtPremiumLine1);
            // Second info line.
            TextView txtPremiumLine2 = lytPremiumStatus.findViewById(R.id.txtPremiumLine2);
            // Filled from language strings on each call.
            txtPremiumLine1.setText(app.getLanguageString("settings_premium_info1"));
            // Filled from language strings on each call.
            txtPremiumLine2.setText(app.getLanguageString("settings_premium_info2"));
            // Tapping the panel opens the premium dialog through onPremiumListener.
            lytPremiumStatus.setOnClickListener(onPremiumListener);
        }
    }

    /**
     * Rebuilds the regional station list from stored location settings. Each entry's key is looked
     * up as a split station code to find its root station; entries without a root are skipped. In
     * a unity app an entry whose value equals deepLinkDefaultStation, case-insensitively, is also
     * skipped. For example, in a unity app with default code "abc", entries valued "ABC" add
     * nothing. The section hides when no station remains.
     */
    private void updateRegionSettings() {
        // Check for individual station preferences
        ArrayList<StationItem> oStations = new ArrayList<>();
        // The map from getAll is iterated and emptied entry by entry below.
        Map<String, ?> locs = app.locationSettings.getAll();
        if (!locs.isEmpty()) {
            // Read once, before the loop.
            boolean isUnityApp = app.isUnityApp();
            // Read once before the loop and only consulted for unity apps.
            String defaultDeepLinkStationCode = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation");
            // A raw Iterator so entries can be removed while iterating.
            Iterator it = locs.entrySet().iterator();
            while (it.hasNext()) {
                // Each entry is cast from the raw iterator.
                Map.Entry pair = (Map.Entry) it.next();
                // Logs each stored key and value.
                Log.d("LOC regionStationCode: " + pair.getKey() + ", " + pair.getValue());
                // The key, not the value, is the lookup key for the root station.
                StationItem splitStation = app.initFeed.getRootStationForSplit((String) pair.getKey());    // Check for root station in the split map
                android.util.Log.d("UNI", "regionStationCode: " + pair.getKey() + ", " + pair.getValue());
                android.util.Log.d("UNI", "splitStation: " + splitStation);
                // Entries without a root station are skipped.
                if (splitStation != null) {
                    //SO LETS NIX THIS IF THE APP IS A UNITY ONE AND THE "REGION" THAT THE USER PICKED WAS THE DEEPLINKDEFAULTSTATION FOR THE APP BECAUSE THIS IS PRETTY MUCH THE SAME AS CHOOSING "NO PREF"
                    if (!isUnityApp || !defaultDeepLinkStationCode.equalsIgnoreCase((String) pair.getValue())) {
                        // Add station to regional list
                        oStations.add(splitStation);
                    }
                }
                it.remove(); // avoids a ConcurrentModificationException
            }
            // Load into RecyclerView
            if (oStations.size() > 0) {
                // Made visible only when at least one station survives the filters.
                rootView.findViewById(R.id.lytRegion).setVisibility(View.VISIBLE);
                // Get the view
                recItems = rootView.findViewById(R.id.recItems);
                // Defined Adapter and RecyclerView
                regionalStationsAdapter = new SettingsRegionStationsAdapter(oStations);
                // Row taps go to onStationButtonListener, which reads the StationItem from the
                // tapped view's tag.
                regionalStationsAdapter.setStationButtonListener(onStationButtonListener);
                // Uses the application as context, so the layout manager holds no reference to the
                // activity.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(app);
                ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                // setHasFixedSize tells RecyclerView that item changes won't alter its own size,
                // letting it skip full relayouts.
                recItems.setHasFixedSize(true);
                // A vertical linear layout lists the stations top to bottom.
                recItems.setLayoutManager(mLayoutManager);
                // Setting the adapter triggers the list to bind the new stations.
                recItems.setAdapter(regionalStationsAdapter);
            } else {
                // Every entry was filtered out.
                rootView.findViewById(R.id.lytRegion).setVisibility(View.GONE);
            }
        } else {
            // No location settings at all.
            rootView.findViewById(R.id.lytRegion).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the Alexa link button, deferred with post so it runs on the UI thread after the
     * current layout pass. Only the string "true" for alexaAccountLinkingEnabled under app.appId
     * enables linking. Then status 0 shows the tick, the linked text and a disabled button, and
     * any other status shows the link text on an enabled button. Any other config value hides the
     * button.
     */
    private void updateAlexaLinkButton() {
        // Logged under the AlexaAcc tag.
        android.util.Log.d("AlexaAcc", "updateAlexaLinkButton()");

        // final so the posted Runnable can use it.
        final Button btnAccountAmazonLink = rootView.findViewById(R.id.btnAmazonAccountLink);


        // Posting onto the button's queue means the lambda runs later on the UI thread, even when
        // called from a callback already on it.
        btnAccountAmazonLink.post(new Runnable() {
            @Override
            public void run() {

                // The tick image sits beside the button.
                ImageView imgAmazonLink = (ImageView) rootView.findViewById(R.id.imgAmazonLinked);

                //IF ALEXA ACCOUNT LINKING IS ENABLED, THEN USE THE RELEVANT CONDITIONS FOR THE ACCOUNT LINKING STATUS
                if (app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled") != null && app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled").equals("true")) {
                    // The listener is re-attached on each call while linking is enabled.
                    btnAccountAmazonLink.setOnClickListener(onAmazonLinkClickListener);
                    //CHECK THE CURRENT LINKING STATUS
                    if (AlexaAccountManager.getInstance().status == 0) {
                        // Status 0 is the linked state.
                        android.util.Log.d("AlexaAcc", "STATUS: SKILL_ENABLED");
                        //SHOW "LINKED" GREEN TICK AND CHANGE TEXT
                        imgAmazonLink.setVisibility(View.VISIBLE);
                        // Linked state text.
                        btnAccountAmazonLink.setText(app.getLanguageString("settings_button_account_alexa_is_linked"));
                        // Disabled so a linked account cannot start linking again.
                        rootView.findViewById(R.id.btnAmazonAccountLink).setEnabled(false);
                    } else {
                        // Any non-zero status counts as unlinked.
                        android.util.Log.d("AlexaAcc", "STATUS: SKILL_DISABLED");
                        // INVISIBLE rather than GONE keeps the tick's space so the layout doesn't
                        // shift.
                        imgAmazonLink.setVisibility(View.INVISIBLE);
                        // Unlinked state text.
                        btnAccountAmazonLink.setText(app.getLanguageString("settings_button_account_alexa_link"));
                        // Re-enabled so linking can start.
                        rootView.findViewById(R.id.btnAmazonAccountLink).setEnabled(true);

                    }
                } else {
                    // Logged as an error when linking is disabled by config.
                    android.util.Log.e("AlexaAcc", "STATUS: ACCOUNT_LINKING_DISABLED");

                    // Hidden when the config flag is anything but "true".
                    btnAccountAmazonLink.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Dispatches by the dialog's fragment tag. LogoutCheckDialog logs out. DeletePremiumDialog
     * opens DeleteCheckDialog. DeleteCheckDialog opens the typed-phrase DeleteConfirmDialog.
     * DeleteConfirmDialog calls startDeleteFeed. Any other tag, including the Alexa failure
     * dialog, does nothing.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        //NEED TO PUT THIS IN TO WORK OUT WHICH DIALOG INVOKED THE RETURN CALLBACK

        android.util.Log.d(TAG, "onDialogPositiveClick()");
        // The tag is the only way to tell which dialog answered.
        android.util.Log.d(TAG, "tag: " + dialog.getTag());
        // These literals must match the tags passed to show by the listeners and by this method.
        final String LogoutCheckDialog = "LogoutCheckDialog";
        // Used both by the delete listener and by the premium step below.
        final String DeleteCheckDialog = "DeleteCheckDialog";
        // The tag of the typed-phrase confirmation dialog.
        final String DeleteConfirmDialog = "DeleteConfirmDialog";
        // The first step for premium users.
        final String DeletePremiumDialog = "DeletePremiumDialog";

        // Logout resets Alexa status to 1 before calling logout, so later redraws show the account
        // as unlinked.
        if (dialog.getTag().equals(LogoutCheckDialog)) {
            // Reset the alexa status before logging out
            AlexaAccountManager.getInstance().status = 1;
            ((MainActivity) getActivity()).logout();

            //UPDATE THE ALEXA BUTTON STATUS
            rootView.findViewById(R.id.imgAmazonLinked).setVisibility(View.INVISIBLE);
            // The Alexa widgets are reset directly instead of calling updateAlexaLinkButton.
            rootView.findViewById(R.id.btnAmazonAccountLink).setEnabled(true);
            ((Button) rootView.findViewById(R.id.btnAmazonAccountLink)).setText(app.getLanguageString("settings_button_account_alexa_link"));

        } else if (dialog.getTag().equals(DeletePremiumDialog)) {
            // Continue to the delete check dialog
            MessageDialogFragment oDialogFragment = new MessageDialogFragment();
            // Same dialog the non-premium delete path shows first, so both paths converge here.
            oDialogFragment.init(app.getLanguageString("settings_account_delete_dialog_title"), app.getLanguageString("settings_account_delete_dialog_message"), true, 5);
            // Delete and cancel labels, as in the non-premium path.
            oDialogFragment.setButtonText(app.getLanguageString("settings_account_delete_dialog_delete"), app.getLanguageString("cancel"));
            // Shown under DeleteCheckDialog so its positive answer lands in the next branch.
            oDialogFragment.show(getChildFragmentManager(), DeleteCheckDialog);
            // Results come back to this method.
            oDialogFragment.setListener(this);
        } else if (dialog.getTag().equals(DeleteCheckDialog)) {

            // A distinct dialog class handles the typed confirmation.
            DeleteAccountConfirmDialogFragment oDialogFragment = new DeleteAccountConfirmDialogFragment();
            // The template holds a #PHRASE# token.
            String initialDialogMessage = app.getLanguageString("settings_account_delete_confirmation_dialog_message");
            // The phrase substituted into the message.
            String deleteWords = app.getLanguageString("settings_account_delete_confirmation_phrase");
            // If the template reads "Type #PHRASE# to confirm" and the phrase is DELETE, the
            // dialog shows "Type DELETE to confirm".
            oDialogFragment.init(app.getLanguageString("settings_account_delete_dialog_title"), initialDialogMessage.replace("#PHRASE#", deleteWords), true, 5);
            // Shown under DeleteConfirmDialog so its positive answer triggers the request.
            oDialogFragment.show(getChildFragmentManager(), DeleteConfirmDialog);
            // Results come back to this method.
            oDialogFragment.setListener(this);
        } else if (dialog.getTag().equals(DeleteConfirmDialog)) {
            //CALL SHEPHERD HERE AND DELETE THE USER
            startDeleteFeed();
        }
    }

    /**
     * Only the premium warning's negative button, labelled "Settings", has an effect; every other
     * negative answer just closes its dialog.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Logged under TAG.
        android.util.Log.d(TAG, "onDialogNegativeClick()");
        // The tag decides whether anything happens.
        android.util.Log.d(TAG, "tag: " + dialog.getTag());

        // Only this tag has a negative action.
        if (dialog.getTag().equals("DeletePremiumDialog")) {
            //OPEN THE SUBSCRIPTIONS ON GOOGLE PLAY
            openGooglePlaySubscriptions();
        }
    }

    /**
     * Fills the subject template. A template such as "#APP_NAME# on #PLATFORM#" becomes the app
     * name followed by "on Android".
     */
    private String getFeedbackSubject() {
        // The template comes from the language strings.
        String config = app.getLanguageString("feedback_email_subject");
        // Tokens
        config = config.replace("#PLATFORM#", "Android");
        // The app name comes from the string resource, not from the language feed.
        config = config.replace("#APP_NAME#", getString(R.string.app_name));
        // Returns the subject with both tokens filled.
        return config;
    }

    /**
     * Builds the diagnostic email body from a language template. '~' marks line breaks, and tokens
     * are replaced with the version, device, OS, IP address, last stream URL, network type and
     * listener id.
     */
    private String getFeedbackMessage() {
        String config = app.getLanguageString("feedback_email_message");
        // Line breaks must be expanded first: the fallback below matches "#APP_VERSION#\n", which
        // only exists after '~' has become '\n'.
        config = config.replace('~', '\n');
        // Tokens
        try {
            // Starts empty and is overwritten by the package's versionName.
            String versionInformation = "";
            // If this lookup throws, the catch removes the whole version line, newline included.
            versionInformation = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            // The token is replaced only when the lookup succeeds.
            config = config.replace("#APP_VERSION#", versionInformation);
        } catch (Exception e) {
            //REMOVE THE LINE COMPLETELY
            config = config.replace("#APP_VERSION#\n", "");
        }
        // For example, manufacturer Acme and model X1 give "Acme X1".
        config = config.replace("#DEVICE#", Build.MANUFACTURER + " " + Build.MODEL);
        // For example, release 13 at API 33 gives "13 (33)".
        config = config.replace("#OS_VERSION#", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        // May be null when no non-loopback address exists.
        String ipAddress = getLocalIpAddress();
        // A missing address becomes an empty string.
        config = config.replace("#IP_ADDRESS#", ipAddress != null ? ipAddress : "");

        // The stream URL comes from OblenoManager.
        config = config.replace("#LAST_STREAM#", OblenoManager.getInstance().getCurrentStreamUrl());


        // The network is reported as "WiFi" or "Mobile" only; any non-WiFi network counts as
        // mobile.
        config = config.replace("#NETWORK#", Utils.isNetworkWiFi(app) ? "WiFi" : "Mobile");
        // The stored userIdv9 is preferred; without it the advertising ID is converted with
        // String.valueOf.
        config = config.replace("#LISTENER_ID#", app.settings.contains("userIdv9") ? app.settings.getString("userIdv9") : String.valueOf(app.androidAdvertisingID));

        // The finished body is used by the feedback and premium support emails.
        return config;
    }

    /**
     * Walks every network interface and returns on the first non-loopback address it finds. That
     * address's hashCode is formatted as dotted text. Returns null when there are no such
     * addresses or enumeration throws SocketException.
     */
    public String getLocalIpAddress() {
        // Only SocketException is caught.
        try {
            // The outer loop walks interfaces.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                // The next interface to inspect.
                NetworkInterface intf = en.nextElement();
                // The inner loop walks that interface's addresses.
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    // The next address to test.
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback address wins.
                    if (!inetAddress.isLoopbackAddress()) {
                        // The address's hash code is the int passed to the formatter.
                        int ip = inetAddress.hashCode();
                        // Formatter.formatIpAddress turns the int into dotted text.
                        String ipString = Formatter.formatIpAddress(ip);
                        // Returns as soon as one address is found.
                        return ipString;
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // Reached when no address qualifies or the enumeration fails.
        return null;
    }

    /**
     * Builds the device label shown on screen from the build fields and display metrics. A
     * 1080x1920 px screen at density 3.0 gives "1080x1920px (360x640dp)"; the dp values are
     * truncated by the int cast. Any Error or Exception yields the fixed fallback text.
     */
    private String getDeviceInfo() {
        // Both Error and Exception are caught.
        try {
            // Manufacturer and model come from the build fields.
            String manufacturer = Build.MANUFACTURER;
            // Shown after the manufacturer.
            String model = Build.MODEL;
            // Reads the current display metrics.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Dividing pixels by density gives dp.
            float dpWidth = metrics.widthPixels / metrics.density;
            // The same conversion for height.
            float dpHeight = metrics.heightPixels / metrics.density;
            // Line breaks separate the heading, the device name and the sizes.
            return "Device:\n" + manufacturer + " " + model + "\n" + metrics.widthPixels + "x" + metrics.heightPixels + "px (" + (int) dpWidth + "x" + (int) dpHeight + "dp)";
        } catch (Error er) {
        } catch (Exception ex) {
        }
        // Returned only when a catch ran.
        return "Device: ???";
    }

    /**
     * Public, so the host can reset the scroll position.
     */
    public void scrollToTop() {
        // Logged under the SCR prefix.
        Log.d("SCR scrollToTop()");
        // The scroll view wraps the whole settings list.
        NestedScrollView oScroll = rootView.findViewById(R.id.scrSettings);
        // smoothScrollTo animates instead of jumping.
        oScroll.smoothScrollTo(0, 0);
    }

    /**
     * Shows or hides the Alexa spinner and the linked tick independently. The rootView check lets
     * link callbacks arrive after the view is gone without touching it.
     */
    private void setAmazonLoading(final boolean loading, final boolean linkedOK) {
        // Logged under the AlexaAcc tag.
        android.util.Log.d("AlexaAcc", "setAmazonLoading()");
        // Records the loading flag.
        android.util.Log.d("AlexaAcc", "loading: " + loading);
        // This line logs linkedOK although its label reads "loading".
        android.util.Log.d("AlexaAcc", "loading: " + linkedOK);
        // Returns before touching any view when there is no view.
        if (rootView == null) {
            return;
        }
        // The spinner follows the loading flag.
        if (loading) {
            // Shown while loading.
            rootView.findViewById(R.id.prgAmazonLoading).setVisibility(View.VISIBLE);
        } else {
            // Hidden otherwise.
            rootView.findViewById(R.id.prgAmazonLoading).setVisibility(View.GONE);
        }
        // Here a false flag hides the tick with GONE, while updateAlexaLinkButton hides it with
        // INVISIBLE.
        if (linkedOK) {
            // Shown when the link succeeded.
            rootView.findViewById(R.id.imgAmazonLinked).setVisibility(View.VISIBLE);
        } else {
            // Hidden otherwise.
            rootView.findViewById(R.id.imgAmazonLinked).setVisibility(View.GONE);
        }
    }

    /**
     * Link callbacks may arrive off the main thread, so the UI work is marshalled with
     * runOnUiThread. When the fragment is detached, getActivity() is null and the update is
     * skipped.
     */
    @Override
    public void onAlexaLinkSuccess() {
        // Logged under the AlexaAcc tag.
        android.util.Log.d("AlexaAcc", "onAlexaLinkSuccess()");

        // Update in UI thread.
        Activity activity = getActivity();
        // Skips the update when detached.
        if (activity != null) {
            // The UI work runs on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //When a tokens is received, hide the loading gif, and show the "linked" icon.
                    setAmazonLoading(false, true);
                    // Redraws the button from AlexaAccountManager's status rather than forcing the
                    // linked look.
                    updateAlexaLinkButton();
                }
            });
        }
    }

    /**
     * Stops the spinner, clears the tick and shows a localized failure dialog, all on the UI
     * thread when attached.
     */
    @Override
    public void onAlexaLinkFailure(Exception exception) {
        // Logged as an error under AlexaAcc.
        android.util.Log.e("AlexaAcc", "onAlexaLinkFailure()");

        // Update in UI thread.
        Activity activity = getActivity();
        // Skips the update when detached.
        if (activity != null) {
            // The UI work runs on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failed to retrieve code.
                    setAmazonLoading(false, false);

                    // Open dialog to inform user of problem.
                    MessageDialogFragment oDialogFragment = new MessageDialogFragment();
                    // The dialog has a title and an empty message.
                    oDialogFragment.init(app.getLanguageString("alexa_account_linking_failed"), "", false, 5);
                    // This tag matches no branch in onDialogPositiveClick.
                    oDialogFragment.show(getChildFragmentManager(), "AlexLinkFailureDialog");

                }
            });
        }
    }

    /**
     * Unlike the other two callbacks this one calls setAmazonLoading directly, without
     * runOnUiThread or an activity check.
     */
    @Override
    public void onAlexaLinkLoading() {
        // Shows the spinner and hides the tick.
        setAmazonLoading(true, false);
    }

    /**
     * Tries the Play Store app's subscriptions page first. If no app handles that scheme, it opens
     * the same page on the web.
     */
    private void openGooglePlaySubscriptions() {
        // Logged under TAG.
        android.util.Log.d(TAG, "openGooglePlaySubscriptions()");
        // Only ActivityNotFoundException triggers the fallback.
        try {
            // The store scheme is tried first.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://account/subscriptions")));
        } catch (ActivityNotFoundException e) {
            // The web fallback page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
        }
    }

    /**
     * Sends an authorised HTTP DELETE to <base>/users/<id>; with id 42 the path ends in /users/42.
     * OkHttp runs it off the main thread, so success hops back with runOnUiThread to log out and
     * reset the Alexa widgets. A failure or non-2xx response is only logged, and the user sees
     * nothing.
     */
    public void startDeleteFeed() {
        // Logged under TAG.
        android.util.Log.d(TAG, "startDeleteFeed()");

        // The URL joins the base, the literal path segment and the user id.
        String shepherdUrl = app.getShepherdBaseUrl() + "/users/" + app.getUserId_2();
        // The header value is the token exactly as returned, with no scheme prefix added.
        String authToken = app.getAuthorizationToken();

        // Logs the URL before sending.
        android.util.Log.d(TAG, "url: " + shepherdUrl);

        // Builds the request with the Authorization header and the DELETE method.
        Request request = new Request.Builder()
                .url(shepherdUrl)
                .addHeader("Authorization", authToken)
                .delete()
                .build();

        // enqueue returns immediately; the callbacks run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is logged only.
                android.util.Log.e(TAG, "Delete account failed");

                // Prints the stack trace to standard error.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body on every path, which releases the
                // connection.
                try (ResponseBody responseBody = response.body()) {
                    // Non-2xx responses are only logged; the user stays logged in.
                    if (!response.isSuccessful()) {
                        // Logs the whole response description.
                        android.util.Log.e(TAG, "Unexpected code " + response);
                    } else {
                        // Logged at error level although it reports success.
                        android.util.Log.e(TAG, "Account deleted");

                        // string() reads the whole body; it is used only for the log below.
                        String jsonData = responseBody.string();

                        // The body is logged at debug level.
                        android.util.Log.d(TAG, jsonData);

                        // Logged before the logout is posted.
                        android.util.Log.e(TAG, "Logging out...");
                        // Logout but change the alexa status before
                        AlexaAccountManager.getInstance().status = 1;
                        // Logout must run on the main thread, and Alexa status is reset to 1 just
                        // before, matching the logout dialog path.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).logout();
                                //UPDATE THE ALEXA BUTTON STATUS
                                rootView.findViewById(R.id.imgAmazonLinked).setVisibility(View.INVISIBLE);
                                // Same widget reset as the LogoutCheckDialog branch.
                                rootView.findViewById(R.id.btnAmazonAccountLink).setEnabled(true);
                                ((Button) rootView.findViewById(R.id.btnAmazonAccountLink)).setText(app.getLanguageString("settings_button_account_alexa_link"));

                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Runs on the notifying thread. It acts only for premiumStatusFeed, compared by identity. It
     * deregisters first so each registration from onResume produces one redraw, then posts
     * updatePremiumButtons to the UI thread when attached.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Remove observers - don't want multiple UI updates
        // Notification thread
        if (observable == app.initFeed.premiumStatusFeed) {
            // Removing before any work means a second notification during this call is not
            // delivered here.
            app.initFeed.premiumStatusFeed.deleteObserver(this);

            // Logged under the SUB tag.
            android.util.Log.d("SUB", "observable == premiumStatusFeed");
            // Logging is guarded because the status item may be null, which would throw on
            // toString.
            try {
                // Logs the current status item.
                android.util.Log.d("SUB", "premiumStatusItem: " + app.initFeed.premiumStatusFeed.getPremiumStatusItem().toString());
            } catch (Exception exception) {
                // The exception is logged and the redraw still goes ahead.
                android.util.Log.e("SUB", "Exception: " + exception.getMessage());
                // Prints the stack trace.
                exception.printStackTrace();
            }

            // Update buttons on UI thread only if attached to Activity
            if (getActivity() != null) {
                // getActivity() is called a second time here, after the null check.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws the premium block with the status the feed now holds.
                        updatePremiumButtons();
                    }
                });
            }

        }
    }
}
