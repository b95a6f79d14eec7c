/*
 * Second step of sign-in: takes a password for the email passed in the launching intent and posts
 * both to the login URL through loginFeed. The activity observes two feeds, and update tells them
 * apart by identity. A successful login response stores the user id, starts the app-wide init feed
 * with that id and starts the subscription, bookmark and listening feeds. The init feed's response
 * triggers loadHiddenWebView. onHiddenWebViewLoaded then picks the next screen, re-initialises the
 * current station's stream and finishes. The show-password toggle is kept in app.settings, so it
 * carries across launches.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.renvolia.framework.analytics.AnalyticsUtils;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.TypefaceManager;

import java.util.Observable;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class LoginPasswordActivity extends ListenActivity {
	private static final String TAG = "LoginPasswordActivity";

	private CardView btnSignIn;

	/**
	 * Per-activity login feed. It is observed only from startLoginFeed until its response arrives
	 * in update, and onDestroy detaches it again in case no response came.
	 */
	private InitFeed loginFeed = new InitFeed();
	private EditText edtPassword;
	/**
	 * Read from the launching intent, defaulting to false. When true, onHiddenWebViewLoaded also
	 * launches the Alexa app-to-app intent.
	 */
	private Boolean linkAlexa = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_password);

		// All view wiring and the receiver registration happen only when the framework is
		// initialised. Otherwise edtPassword and btnSignIn stay null and no receiver is
		// registered.
		if (app != null && app.frameworkInitialised) {
			findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());
			setTitle(listenApp.getLanguageString("access_login_password_page"));
			AnalyticsManager.getInstance().sendPageView("/login/password/");

			((ImageButton) findViewById(R.id.btnBack)).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));

			edtPassword = (EditText) findViewById(R.id.edtPassword);
			edtPassword.setOnEditorActionListener(actionListener);
			edtPassword.addTextChangedListener(textWatcher);
			edtPassword.setContentDescription(listenApp.getLanguageString("access_login_password_edit"));
			edtPassword.requestFocus();

			// Restores the persisted show/hide state, and each branch writes back the state it
			// applied. The value is not saved here; onCheckButtonListener saves it.
			if (app.settings.getBoolean("showPassword")) {
				app.settings.set("showPassword", true);

				// setInputType can replace the field's typeface, so the font is re-applied right
				// after it in every branch.
				edtPassword.setInputType((InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT));
				edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));

				((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
				((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));

			} else {
				app.settings.set("showPassword", false);

				edtPassword.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
				edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));

				((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
				((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
			}

			linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);

			btnSignIn = (CardView) findViewById(R.id.btnSignIn);
			// The card starts in the disabled colour. The colour is only a hint, because sign-in
			// accepts any non-empty password.
			btnSignIn.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
			((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());

			((TextView) findViewById(R.id.txtPassword)).setText(listenApp.getLanguageString("login_password_label"));

			// The click listener sits on lytButton, not on the CardView whose colour changes.
			findViewById(R.id.lytButton).setOnClickListener(onSignInButtonListener);
			findViewById(R.id.lytButton).setContentDescription(listenApp.getLanguageString("login_password_sign_in_button", "access_suffix_button"));

			((TextView) findViewById(R.id.txtHeadingTitle)).setText(listenApp.getLanguageString("login_password_header"));
			((TextView) findViewById(R.id.txtLoginPasswordInfo)).setText(listenApp.getLanguageString("login_password_info").replace("#APP_NAME#", app.config.getValue("text", "appName")));
			((TextView) findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("login_password_sign_in_button"));
			((Button) findViewById(R.id.btnForgotPassword)).setText(listenApp.getLanguageString("login_password_forgot_password_button"));

            try { findViewById(R.id.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button")); } catch (Exception e) { }

            android.util.Log.d(TAG, "registerReceiver()");
            // Listens for the app's clear-activity-stack action. RECEIVER_NOT_EXPORTED stops other
            // apps from delivering it, and onDestroy unregisters it.
            IntentFilter clearActivityStackFilter = new IntentFilter();
            clearActivityStackFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            registerReceiver(clearActivityStackReceiver, clearActivityStackFilter, RECEIVER_NOT_EXPORTED);
        }
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
	}

    @Override
	public void onDestroy() {
		android.util.Log.d(TAG, "onDestroy()");

		// initFeed belongs to the application and can outlive this screen, so both observers are
		// removed to stop callbacks into a destroyed activity. The empty catch absorbs the
		// exception unregisterReceiver throws when onCreate never registered the receiver.
		try {
            listenApp.initFeed.deleteObserver(thisActivity);
			loginFeed.deleteObserver(thisActivity);

            unregisterReceiver(clearActivityStackReceiver);
		} catch (Exception e) {}

		super.onDestroy();
	}

    public void onBackButtonListener(View v) {
		finish();
	}

	public void onClearButtonListener(View v) {
		edtPassword.setText("");
	}

	/**
	 * Flips the persisted flag and swaps the input type, icon and accessibility text to match the
	 * new state.
	 */
	public void onCheckButtonListener(View v) {
		Log.d("onCheckButtonListener()");
		Log.d("showPassword: " + app.settings.getBoolean("showPassword"));

		if (app.settings.getBoolean("showPassword")) {
			app.settings.set("showPassword", false);

			edtPassword.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
			edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));

			((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
			((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));

		} else {
			app.settings.set("showPassword", true);

			edtPassword.setInputType((InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT));
			edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));

			((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
			((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
		}

		// Saving persists the toggle, so the next onCreate opens in the same mode.
		app.settings.save();
	}

    /**
     * Passes the same email extra on to the reset screen.
     */
    public void onForgotPasswordButtonListener(View v) {
        Intent startIntent = new Intent(thisActivity, ResetPasswordActivity.class);
        startIntent.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(startIntent);
    }

    private View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// sign in feed call
			String email = getIntent().getStringExtra("email");
            String password = edtPassword.getText().toString();

            // toString never returns null, so in effect this only rejects an empty password. An
            // empty one shows the warning toast and sends nothing.
            if (password != null && password.length() > 0) {
                FormBody.Builder feedPostDataBuilder = new FormBody.Builder();
                // The shared default values are added to the builder first, then the
                // login-specific fields.
                APIManager.setDefaultPostValues(app.currentLocation, feedPostDataBuilder);
                feedPostDataBuilder.add("email", email);
                feedPostDataBuilder.add("password", password);
                feedPostDataBuilder.add("device", android.os.Build.MODEL);
                feedPostDataBuilder.add("appid", APIManager.getAppId());
                try {
                    // Uri.encode returns null for a null carrier name. A null result and any
                    // exception both send an empty carrier field, so the form always contains
                    // "carrier".
                    String carrierName = Uri.encode(AnalyticsUtils.getCarrierName(ListenMainApplication.getInstance().getApplicationContext()));
                    if (carrierName != null) {
                        Log.d("Adding carrier: " + carrierName);
                        feedPostDataBuilder.add("carrier", carrierName);
                    } else {
                        Log.e("No carrier");
                        feedPostDataBuilder.add("carrier", "");
                    }
                } catch (Exception e) {
                    Log.e("Exception: " + e.getMessage());
                    Log.e("No carrier");
                    feedPostDataBuilder.add("carrier", "");
                }

                // The form is built once here; startLoginFeed attaches it as the feed's post data.
                startLoginFeed(APIManager.getLoginUrl(), feedPostDataBuilder.build());

            } else Toast.makeText(thisActivity, listenApp.getLanguageString("login_password_warning"), Toast.LENGTH_SHORT).show();
        }
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (btnSignIn != null) {
				// Only the button's colours depend on length. For example, "abc12" (5 chars) keeps
				// the disabled look and "abc123" (6) switches to the enabled one.
				if (s.length() >= 6) {
					btnSignIn.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
					((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
				} else {
					btnSignIn.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
					((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // 5 is the value of EditorInfo.IME_ACTION_NEXT. The keyboard action submits through
            // the same click path, and the null view is never read there.
            if (actionId == 5) {
                onSignInButtonListener.onClick(null);
                handled = true;
            }

            return handled;
        }
    };

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

        // Both feeds call this method, so the branch is chosen by comparing the observable with
        // each feed.
        if (observable == loginFeed) {
			// Stopping the feed and dropping every observer makes a login response handled once.
			// Only another sign-in tap re-adds the observer and restarts the feed.
			loginFeed.stopFeed();
			loginFeed.deleteObservers();

			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise, so the view changes below always run on the UI thread.
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// On error, the server's toastMessage replaces the info text when present,
						// otherwise a localised fallback does, and the field turns red.
						if (loginFeed.error) {
							((TextView) findViewById(R.id.txtLoginPasswordInfo)).setText((loginFeed.toastMessage != null) ? loginFeed.toastMessage : listenApp.getLanguageString("login_password_error"));
							edtPassword.setTextColor(Color.RED);
							edtPassword.setBackgroundResource(R.drawable.v9_edit_text_error_background);

						} else if (loginFeed.isUserLoggedIn() || !loginFeed.settingsItem.shouldNag) {
							// The id is saved first, because the analytics and RevenueCat calls
							// below read it back from settings.
							app.settings.set("userIdv9", loginFeed.getUserId());
							app.settings.save();

                            AnalyticsManager.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));
                            SerendipityManager.getInstance().updateMetadata();
                            // Uses the brand code of the init feed as it is now, before
                            // startInitFeed below reloads it.
                            RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());

                            loginFeed.deleteObserver(thisActivity);
                            // The init URL carries the new user id. Its response arrives in the
                            // else-if branch of this method.
                            startInitFeed(APIManager.getInitUrl(app.currentLocation, loginFeed.getUserId()));

                            // premium - SubscriptionsManager get subscriptions feed authenticated
                            SubscriptionsManager.getInstance().startSubscriptionsFeed();

                            // bookmarks - BookmarkManager get subscriptions feed authenticated
                            BookmarkManager.getInstance().startSubscriptionsFeed();

                            // in progress - ListeningManager get subscriptions feed authenticated
                            ListeningManager.getInstance().startSubscriptionsFeed();
                        }
					} catch (Exception e) {}
				}
			});

		} else if (observable == listenApp.initFeed) {
			// The shared init feed is stopped and detached so this activity reacts to one load
			// only.
			listenApp.initFeed.stopFeed();
			listenApp.initFeed.deleteObserver(this);

            // The login event is sent only once the init feed has answered, not when the login
            // response arrives.
            AnalyticsManager.getInstance().sendEvent("login", "logged in", null, 0L);

            // Next step after the init feed; onHiddenWebViewLoaded below does the navigation and
            // finishes this screen.
            loadHiddenWebView();
        }
	}

	private void startLoginFeed(String loginUrl, RequestBody feedPostData) {
        // no auth for a login url
		listenApp.clearAuthorizationToken();

		// Stops any earlier request before the feed is reconfigured. The post data and URL must be
		// set before startFeed.
		loginFeed.stopFeed();
		loginFeed.addObserver(thisActivity);
		loginFeed.setUpdateInterval(-1);
		loginFeed.setMaxLoadErrors(0);

		loginFeed.setPostData(feedPostData);
		loginFeed.setUrl(loginUrl);
		loginFeed.startFeed();
	}

	private void startInitFeed(String loginAppInitUrl) {
		// Same setup as the login feed but on the application's shared init feed. No post data is
		// set here.
		listenApp.initFeed.stopFeed();
		listenApp.initFeed.addObserver(thisActivity);
		listenApp.initFeed.setUpdateInterval(-1);
		listenApp.initFeed.setMaxLoadErrors(0);

		listenApp.initFeed.setUrl(loginAppInitUrl);
		listenApp.initFeed.startFeed();
	}

    @Override
    public void onHiddenWebViewLoaded() {
        Log.d("AUTH onHiddenWebViewLoaded()");
        try {
            Intent startIntent;

            // Priority: an open premium screen, then an open now-playing screen, otherwise the
            // main activity, or VideoEventActivity when the showEventFlow extra is true.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and clears the activities above
            // it.
            if (PremiumActivity.isOpen) {
                startIntent = new Intent(thisActivity, PremiumActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("FromLogin", true);
                startActivity(startIntent);

            } else if (NowPlayingActivity.isOpen) {
                startIntent = new Intent(thisActivity, NowPlayingActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);

            } else {
                boolean showEventFlow = getIntent().getBooleanExtra("showEventFlow", false);
                startIntent = new Intent(thisActivity, showEventFlow ? VideoEventActivity.class : listenApp.getMainActivityClass());
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            }

            // Started after the navigation intent, so the Alexa intent lands on top of it.
            if (linkAlexa) {
                startIntent = AlexaAccountManager.getInstance().getAlexaAppToAppIntent(LoginPasswordActivity.this);
                startActivity(startIntent);
            }

            // The HQ flag is read once and reused for both initStream calls.
            boolean hq = StationManager.getInstance().isHq();
            Log.d("HQ/LQ: HQ: " + hq);

            if (listenApp.currentStation != null) {
                // Replaces the current station with the root station of the same name from the
                // refreshed init feed. The stream is then rebuilt from listenApp.currentStation,
                // with stop and start around it only when playback was running.
                StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));

                if (listenApp.isPlaying()) {
                    stopStreaming();
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                    startStreaming();
                } else {
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                }
            }
        } catch (Exception e) {
        }

        // Runs even when the block above threw, because the exception is swallowed, so this screen
        // always closes here.
        finish();
    }

	@Override
	protected void tint() {
		Log.d("tint()");
	}
}
