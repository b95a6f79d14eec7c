/*
 * Shows a sign-in prompt built from the init feed's sign-in incentive item. It offers a login
 * button, a limited number of skips and an optional page explaining why to sign in. onCreate fills
 * the views and registers the clear-stack receiver only when the framework is initialised, and
 * onDestroy unregisters it. The used-skip count lives in app settings under USED_SKIPS_TAG:
 * getSkipsAvailable subtracts it from the item's total to decide whether the skip button appears,
 * and skip() increments it before opening the main activity. The static exiting flag makes the
 * next onCreate finish at once instead of building the screen.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bratebex.listen.R;
import com.bratebex.listen.model.SignInIncentiveItem;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class LoginSkipActivity extends ListenActivity {

    private static final String TAG = LoginSkipActivity.class.getSimpleName();

    // Tags
    public static final String USED_SKIPS_TAG = "UsedSkips";

    // Skip exiting
    public static boolean exiting = false;

    // I/O data
    private SignInIncentiveItem signInIncentiveItem = null;

    // Other data
    private int skipsAvailable = 0;
    /**
     * Second condition for showing the skip button, checked together with a positive remaining
     * skip count.
     */
    private boolean showSkip = true;
    private Boolean linkAlexa = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        Log.d(TAG, "exiting: " + exiting);
        super.onCreate(savedInstanceState);
        // When exiting is set, nothing is built and no receiver is registered: the flag is cleared
        // so only this one creation is cut short, and the activity finishes immediately.
        if (!exiting)
        {
            // Set layout
            setContentView(R.layout.activity_login_skip);

            // Framework initialised
            if (app != null && app.frameworkInitialised) {

                // Theme
                findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

                // Title
                setTitle(listenApp.getLanguageString("access_login_page"));

                // Page view
                AnalyticsManager.getInstance().sendPageView("/login/");

                // SignInIncentiveItem
                signInIncentiveItem = listenApp.initFeed.getSignInIncentiveItem();
                // Without an incentive item the page stays as laid out and skipsAvailable stays 0,
                // so the skip bucket event below reports 0.
                if (signInIncentiveItem != null) {
                    // Log
                    Log.d(TAG, "signInIncentiveItem: " + listenApp.initFeed.getSignInIncentiveItem());

                    // Logo
                    ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
                    // A failed image load leaves the logo empty rather than aborting the rest of
                    // onCreate.
                    try {
                        GlideApp.with(thisActivity).load(listenApp.getSplashLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgLogo);
                    }
                    catch (Exception ex) {
                        imgLogo.setImageBitmap(null);
                    }

                    // Background
                    ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
                    try {
                        GlideApp.with(thisActivity).load(signInIncentiveItem.getMobileImage()).transition(DrawableTransitionOptions.withCrossFade()).into(imgBackground);
                        // Two transparent stops and then the app color, drawn top to bottom as a
                        // foreground over the background image, so the image fades toward the app
                        // color at its lower edge.
                        int[] colors = {Color.parseColor("#00000000"), Color.parseColor("#00000000"), listenApp.getAppColor()};
                        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradientDrawable.setCornerRadius(0f);
                        gradientDrawable.setGradientCenter(0f, 0.50f);
                        imgBackground.setForeground(gradientDrawable);
                    }
                    catch (Exception ex) {
                        imgBackground.setImageBitmap(null);
                    }

                    // List items
                    String listItem1 = signInIncentiveItem.getBenefit1();
                    // Each of the three benefit rows is shown only when its text is non-null and
                    // non-empty; otherwise the whole row is set to GONE so it takes no space.
                    if (listItem1 != null && !listItem1.isEmpty()) {
                        findViewById(R.id.lytLoginBenefit1).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txtLoginBenefit1)).setText(listItem1);
                    }
                    else {
                        findViewById(R.id.lytLoginBenefit1).setVisibility(View.GONE);
                    }
                    String listItem2 = signInIncentiveItem.getBenefit2();
                    if (listItem2 != null && !listItem2.isEmpty()) {
                        findViewById(R.id.lytLoginBenefit2).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txtLoginBenefit2)).setText(listItem2);
                    }
                    else {
                        findViewById(R.id.lytLoginBenefit2).setVisibility(View.GONE);
                    }
                    String listItem3 = signInIncentiveItem.getBenefit3();
                    if (listItem3 != null && !listItem3.isEmpty()) {
                        findViewById(R.id.lytLoginBenefit3).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txtLoginBenefit3)).setText(listItem3);
                    }
                    else {
                        findViewById(R.id.lytLoginBenefit3).setVisibility(View.GONE);
                    }

                    // Why button
                    ((TextView)findViewById(R.id.txtWhy)).setText(listenApp.getLanguageString("login_why"));

                    // Login button
                    CardView btnLogin = (CardView) findViewById(R.id.btnLogin);
                    btnLogin.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                    ((TextView)btnLogin.findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
                    ((TextView)btnLogin.findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("login_to_listen"));
                    btnLogin.findViewById(R.id.lytButton).setOnClickListener(onLoginButttonListener);

                    // Skip button
                    CardView btnSkip = (CardView) findViewById(R.id.btnSkip);
                    // Kept in the field so the analytics event further down reports the same count
                    // that the button shows.
                    skipsAvailable = getSkipsAvailable(signInIncentiveItem);
                    if (skipsAvailable > 0 && showSkip) {
                        btnSkip.setVisibility(View.VISIBLE);
                        btnSkip.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                        // The #COUNT# placeholder in the localised string is replaced with the
                        // number, e.g. 2 remaining skips puts "2" in its place.
                        String skipText = listenApp.getLanguageString("login_skips_remaining").replace("#COUNT#", String.valueOf(skipsAvailable));
                        ((TextView)btnSkip.findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getResources().getColor(R.color.white));
                        ((TextView)btnSkip.findViewById(R.id.txtButtonTitle)).setText(skipText);
                        btnSkip.findViewById(R.id.lytButton).setOnClickListener(onSkipButtonListener);
                    }
                    else {
                        btnSkip.setVisibility(View.GONE);
                    }

                    // Why button
                    LinearLayout btnWhy = (LinearLayout)findViewById(R.id.btnWhy);
                    // Shown only for a URL beginning with "http", which also covers "https"; a
                    // null or other URL hides the button.
                    if (signInIncentiveItem.getWebUrl() != null && signInIncentiveItem.getWebUrl().startsWith("http")) {
                        btnWhy.setVisibility(View.VISIBLE);
                        btnWhy.setOnClickListener(onWhyButtonListener);
                        ((TextView)findViewById(R.id.txtWhy)).setText(listenApp.getLanguageString("login_why"));
                    }
                    else {
                        btnWhy.setVisibility(View.GONE);
                    }
                }

                // Send login screen view
                AnalyticsManager.getInstance().sendEvent("login", "view_login_screen", null, 1L);
                // Sent whether or not an incentive item exists; without one the value is 0.
                AnalyticsManager.getInstance().sendEvent("login", "login_skip_bucket", null, skipsAvailable);

                // Receiver
                Log.d(TAG, "registerReceiver()");
                final IntentFilter theFilter = new IntentFilter();
                theFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
                // Registered as not exported, so only broadcasts from this app reach
                // clearActivityStackReceiver.
                registerReceiver(clearActivityStackReceiver, theFilter, RECEIVER_NOT_EXPORTED);
            }
        }
        else {
            Log.d(TAG, "Exiting");
            exiting = false;
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Action bar setup is repeated on every resume, not only after creation.
        onActionBarInit();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Unregistering throws if the receiver was never registered, which is the case on the
        // exiting path or when the framework was not initialised; the exception is ignored so
        // destruction still completes.
        try {
            unregisterReceiver(clearActivityStackReceiver);
        }
        catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Overridden with only a log line, so no tinting is applied on this screen.
     */
    @Override
    protected void tint() {
        Log.d(TAG, "tint()");
    }

    // Get skips available
    private int getSkipsAvailable(SignInIncentiveItem signInIncentiveItem) {
        // Returns total minus used skips, or 0 when the total is not positive or already reached.
        // For example total 3 and used 1 gives 2; used 3 or 5 gives 0; with no stored count used
        // counts as 0.
        Log.d(TAG, "getSkipsAvailable()");
        int total = 0;
        int used = 0;
        int remaining = 0;

        // Total
        total = signInIncentiveItem.getTotalSkips();
        Log.d(TAG, "totalSkips: " + total);

        // Used
        if (app.settings.contains(USED_SKIPS_TAG)) {
            used = app.settings.getInt(USED_SKIPS_TAG);
        }
        Log.d(TAG, "usedSkips: " + used);

        // Remaining
        if (total > 0 && used < total) {
            remaining = total - used;
        }

        // Return
        return remaining;
    }

    // Skip
    private void skip()
    {
        // Adds one used skip and saves settings before leaving, e.g. a stored 2 becomes 3, so with
        // a total of 3 the next visit hides the skip button. Then opens the app's main activity
        // class; this activity is not finished here.
        Log.d(TAG, "skip()");
        int used = 0;

        // Used
        if (app.settings.contains(USED_SKIPS_TAG)) {
            used = app.settings.getInt(USED_SKIPS_TAG);
        }

        // Increment
        app.settings.set(USED_SKIPS_TAG, used+1);
        app.settings.save();

        // Main activity
        Intent i = new Intent(thisActivity, listenApp.getMainActivityClass());
        // Incoming extras are copied first, so the skippedSession flag set after them is always
        // true in the new intent.
        if (getIntent().getExtras() != null) {
            i.putExtras(getIntent().getExtras());
        }
        i.putExtra("skippedSession", true);
        startActivity(i);
    }

    // Disable device keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, so the screen can be left only through its buttons.
        return true;
    }

    // Buttons
    private View.OnClickListener onLoginButttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onLoginButttonListener()");
            // fromSettings is set before the incoming extras are copied, so an incoming
            // fromSettings value replaces this true.
            Intent intent = new Intent(thisActivity, LoginActivity.class);
            intent.putExtra("fromSettings", true);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
    };
    private View.OnClickListener onSkipButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onSkipButtonListener()");
            skip();
        }
    };
    private View.OnClickListener onWhyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onWhyButtonListener()");
            Intent i = new Intent(thisActivity, BrowserActivity.class);
            // Passes the item's signInIncentiveWebUrl field, not the getWebUrl() value that was
            // checked when the button was shown.
            i.putExtra("url", signInIncentiveItem.signInIncentiveWebUrl);
            startActivity(i);
        }
    };

}
