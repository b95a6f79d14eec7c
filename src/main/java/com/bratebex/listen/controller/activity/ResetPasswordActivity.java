/*
 * Lets the user request a password reset for an email address. The field is prefilled from the
 * Intent's "email" extra, and each edit restyles the button as enabled or disabled depending on
 * whether the text matches Patterns.EMAIL_ADDRESS. A click on the button layout and the keyboard's
 * Send action both call startFeeds directly, which points the shared init feed at APIManager's
 * reset URL and registers this activity as its observer. update() then stops the feed, removes all
 * of its observers, and on the UI thread either shows the feed's error toast or logs an analytics
 * event and opens the login, login-skip or success screen.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;

import java.util.Observable;

public class ResetPasswordActivity extends ListenActivity {

    private final static String TAG = "ResetPasswordActivity";

    private CardView btnResetPassword;
    private EditText edtEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Returns early when the framework is not ready, so no listeners are attached and the
        // button does nothing.
        if (app == null || !app.frameworkInitialised)
            return;
        findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());
        this.setTitle(listenApp.getLanguageString("access_reset_password_page"));
        AnalyticsManager.getInstance().sendPageView("/login/password/forgot/");
        ((ImageButton) findViewById(R.id.btnBack)).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
        edtEmail = findViewById(R.id.edtEmail);
        edtEmail.setOnEditorActionListener(actionListener);
        // A missing extra gives null, which TextView shows as empty text.
        edtEmail.setText(getIntent().getStringExtra("email"));
        edtEmail.setContentDescription(listenApp.getLanguageString("access_reset_password_email_edit"));
        // The watcher is added after the prefill, so the prefilled text does not trigger a
        // restyle; that is why the button is explicitly set to its enabled look just below.
        edtEmail.addTextChangedListener(textWatcher);
        btnResetPassword = findViewById(R.id.btnResetPassword);
        btnResetPassword.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
        ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
        findViewById(R.id.lytButton).setContentDescription(listenApp.getLanguageString("reset_password_button", "access_suffix_button"));
        ((TextView) findViewById(R.id.txtHeadingTitle)).setText(listenApp.getLanguageString("reset_password_header"));
        ((TextView) findViewById(R.id.txtResetPasswordInfo)).setText(listenApp.getLanguageString("reset_password_info"));
        ((TextView) findViewById(R.id.txtEmail)).setText(listenApp.getLanguageString("login_email_label"));
        ((TextView) findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("reset_password_button"));
        // The listener is attached to the button layout, not to the card itself.
        findViewById(R.id.lytButton).setOnClickListener(onResetPasswordButtonListener);
        try {
            findViewById(R.id.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
        } catch (Exception e) {
        }
    } // end onCreate
    @Override
    public void onPause() {
        super.onPause();
    } // end onPause
    @Override
    public void onResume() {
        super.onResume();
    } // end onResume
    @Override
    public void onDestroy() {
        super.onDestroy();
    } // end onDestroy
    public void onBackButtonListener(View view) {
        finish();
    } // end onBackButtonListener
    // called by the observed objects to notify the Observer
    @Override
    public void update(final Observable obs, final Object obj) {
        // The base handling runs first, then this screen reacts only to notifications from the
        // init feed.
        super.update(obs, obj);
        if (obs == listenApp.initFeed) {
            // stop the feed now that we have a result
            listenApp.initFeed.stopFeed();
            // remove all observers
            listenApp.initFeed.deleteObservers();
            // runOnUiThread runs the block at once when already on the main thread and otherwise
            // posts it there, so the toasts and activity starts happen on the UI thread.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (listenApp.initFeed.error) {
                        Toast.makeText(thisActivity, listenApp.initFeed.toastMessage, Toast.LENGTH_LONG).show();
                    } else {
                        AnalyticsManager.getInstance().sendEvent("login", "forgot password", null, 0L);
                        Toast.makeText(thisActivity, "Password reset. Check your email for a new password.", Toast.LENGTH_LONG).show();
                        // On success the route depends on login: if login is required and the user
                        // is not logged in, the login-skip screen opens when the feed has a
                        // sign-in incentive item and the login screen opens otherwise; in every
                        // other case the success screen opens with the reset info text.
                        if (listenApp.isUserLogInRequired() && !listenApp.isUserLoggedIn()) {
                            if (listenApp.initFeed.hasSignInIncentiveItem()) {
                                Log.d(TAG, "LoginSkipActivity [Migration]");
                                Intent loginSkipActivity = new Intent(thisActivity, LoginSkipActivity.class);
                                startActivity(loginSkipActivity);
                            } else {
                                Intent loginActivity = new Intent(thisActivity, LoginActivity.class);
                                startActivity(loginActivity);
                            }
                        } else {
                            Intent successActivity = new Intent(thisActivity, SuccessActivity.class);
                            successActivity.putExtra("successInfo", listenApp.getLanguageString("success_reset_password_info"));
                            startActivity(successActivity);
                        }
                    }
                }
            });
        }
    } // end update
    /**
     * Stops any running load before registering and restarting, so an earlier request does not
     * overlap the new one; update() later removes this observer again.
     */
    private void startFeeds(String url) {
        listenApp.initFeed.stopFeed();
        listenApp.initFeed.addObserver(thisActivity);
        listenApp.initFeed.setUpdateInterval(-1);
        listenApp.initFeed.setMaxLoadErrors(0);
        listenApp.initFeed.setUrl(url);
        listenApp.initFeed.startFeed();
    } // end startFeeds
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips the restyle while the button field is still unassigned.
            if (btnResetPassword == null) return;
            if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                btnResetPassword.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
            } else {
                btnResetPassword.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
            }
        }
        @Override public void afterTextChanged(Editable s) {
        }
    };
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Send action is handled here; any other action returns false so the field's
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The click handler ignores its view, so passing null is enough.
                onResetPasswordButtonListener.onClick(null);
                return true;
            }
            return false;
        }
    };
    public View.OnClickListener onResetPasswordButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Builds the request from whatever text the field holds when it is pressed.
            startFeeds(APIManager.getResetUrl(edtEmail.getText().toString()));
        }
    }; // end onResetPasswordButtonListener
    @Override
    protected void tint() {
        // Overrides tint without calling super, so this screen only logs and applies no tinting
        // here.
        com.renvolia.framework.utils.Log.d("tint()");
    } // end tint
} // end ResetPasswordActivity class
