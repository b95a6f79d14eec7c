/*
 * Handles the last step of account creation. It shows the terms text with its links sent to an
 * in-app browser and requires the agree checkbox before it registers. It then chains three feeds
 * through the Observer callback. The register feed posts the form fields. On success the returned
 * user id is saved and the settings feed starts. Its report starts the app-wide init feed for the
 * new user, and the init feed's report calls loadHiddenWebView. The overridden
 * onHiddenWebViewLoaded then opens SuccessActivity and refreshes any current stream. update()
 * removes this activity as an observer once each feed reports.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.ProgressDialogFragment;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SettingsFeed;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.utils.Log;

import java.util.Observable;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AccountSetupTermsActivity extends ListenActivity implements ProgressDialogFragment.ProgressDialogListener {

    private ProgressDialogFragment loadingDialog;

    /**
     * Owned by this screen; update() tells its reports apart from settingsFeed and initFeed by
     * reference.
     */
    private InitFeed registerFeed = new InitFeed();
    private SettingsFeed settingsFeed = new SettingsFeed();

    private String email = null,
            name = null,
            password = null,
            gender = null,
            age = null,
            termsUrl = null,
            privacyUrl = null;

    /**
     * Set from the launching Intent in onCreate. When true, onHiddenWebViewLoaded also starts the
     * account-linking intent.
     */
    private Boolean linkAlexa = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup_terms);

        // This returns right after setContentView. The fields below are never set, password stays
        // null, and tapping create then does nothing.
        if (app == null || app.frameworkInitialised != true) {
            return;
        }

        findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

        setTitle(listenApp.getLanguageString("access_account_setup_terms_page"));

        AnalyticsManager.getInstance().sendPageView("/login/register/consent/");

        // The launching Intent must carry extras. The five strings are read without defaults, so a
        // missing key leaves its field null.
        Bundle bundle = getIntent().getExtras();

        email = bundle.getString("email");
        name = bundle.getString("name");
        password = bundle.getString("password");
        gender = bundle.getString("gender");
        age = bundle.getString("age");

        TextView txtTerms = findViewById(R.id.txtAccountSetupTermsInfo);
        String accountSetupTermsInfoString = listenApp.getLanguageString("account_setup_terms_info");

        // Replaces #TERMS_URL# and #PRIVACY_URL# in the language string with the real links. Any
        // exception, such as a null url passed to replace, skips the remaining steps and leaves
        // later placeholders in the text.
        try
        {
            termsUrl = listenApp.getTermsUrl();
            accountSetupTermsInfoString = accountSetupTermsInfoString.replace("#TERMS_URL#", termsUrl);
            privacyUrl = listenApp.getPrivacyUrl();
            accountSetupTermsInfoString = accountSetupTermsInfoString.replace("#PRIVACY_URL#", privacyUrl);
        }
        catch (Exception ex) {}

        // fromHtml turns the anchors into URLSpans, which the block below replaces with LinkClick
        // spans.
        Spanned accountSetupTermsInfo = Html.fromHtml(accountSetupTermsInfoString);
        txtTerms.setText(accountSetupTermsInfo);
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence termsText = txtTerms.getText();

        // The links are rebuilt so they open in-app. The URLSpans and their ranges are read from
        // the original, every span is cleared from a copy, and a LinkClick goes over each link's
        // range. clearSpans also drops any other HTML styling.
        if (termsText instanceof Spannable) {
            int end = termsText.length();
            Spannable sp = (Spannable) txtTerms.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(termsText);
            style.clearSpans();

            for (URLSpan url : urls) {
                LinkClick linkClick = new LinkClick(url.getURL());
                style.setSpan(linkClick, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            txtTerms.setText(style);
        }

        ((TextView) findViewById(R.id.txtHeadingTitle)).setText(listenApp.getLanguageString("account_setup_terms_header"));

        CheckBox chkAgree = findViewById(R.id.chkAgree);
        chkAgree.setText(listenApp.getLanguageString("account_setup_terms_agree_button"));

        Button btnRegisterAccount = findViewById(R.id.btnCreateAccount);
        btnRegisterAccount.setText(listenApp.getLanguageString("account_setup_terms_register_button"));
        btnRegisterAccount.setTextColor(listenApp.getAppColor());

        linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);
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
        super.onDestroy();
        // initFeed belongs to listenApp and outlives this screen, so the observer added in
        // startInitFeed is removed here as well as in update().
        listenApp.initFeed.deleteObserver(thisActivity);
    }

    public void onBackButtonListener(View view) {
        finish();
    }

    /**
     * Keeps the create button's enabled flag equal to the checkbox. onCreateAccountButtonListener
     * uses that flag to choose between registering and the warning toast.
     */
    public void onCheckboxClicked(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        Button btnCreateAccount = findViewById(R.id.btnCreateAccount);

        if (checked) {
            btnCreateAccount.setEnabled(true);
        } else {
            btnCreateAccount.setEnabled(false);
        }
    }

    public void onCreateAccountButtonListener(View view) {

        if (view.isEnabled()) {

            // pass the email/password and the rest of the fields gathered on the createAccountActivity
            // including age, name, gender, etc

            if (password != null) {

                // start a feed to register.
                loadingDialog = new ProgressDialogFragment();
                loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

                // The request is a form-encoded POST, and FormBody.Builder.add does not accept
                // null, so each field read in onCreate must be present. Only password is checked
                // above.
                RequestBody requestBody = new FormBody.Builder()
                        .add("fullname", name)
                        .add("email", email)
                        .add("gender", gender)
                        .add("age", age)
                        .add("password", password)
                        .add("appid", APIManager.getAppId())
                        .build();

                startRegisterFeed(APIManager.getRegisterUrl(), requestBody);
            }
        } else {
            Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_terms_warning"), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void update(Observable o, Object arg) {

        // The base class handles every observable first. The branches below react only to the
        // three feeds this screen chains.
        super.update(o, arg);

        // observers from login
        if (o == registerFeed) {
            Log.d("REG observable == registerFeed");

            // Detaches every observer from the register feed before using the result.
            // startRegisterFeed adds this activity again on the next tap.
            registerFeed.stopFeed();
            registerFeed.deleteObservers();

            // success
            if (registerFeed.error == false) {
                // The new user id is saved under "userIdv9" before analytics and the subscription
                // manager read it back from settings.
                app.settings.set("userIdv9", registerFeed.getUserId());
                app.settings.save();

                AnalyticsManager.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));

                RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());

                String settingsUrl = APIManager.getSettingsSaveUrl(registerFeed.getUserId(), true, true, true);
                Log.d("REG settingsUrl: " + settingsUrl);
                // The settings feed uses the same update interval -1 and max load errors 0 as the
                // other two feeds, and its report is what starts the init feed.
                settingsFeed.setUrl(settingsUrl);
                settingsFeed.setUpdateInterval(-1);
                settingsFeed.setMaxLoadErrors(0);
                settingsFeed.addObserver(this);
                settingsFeed.startFeed();

            } else {
                // Show error returned by server
                thisActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(thisActivity, registerFeed.toastMessage, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                });
            }

        } else if (o == settingsFeed) {

            // The init feed starts whatever the settings feed reported, using the app's current
            // location and the user id from the register response.
            settingsFeed.deleteObserver(this);

            // registered and settings saved so load the init feed
            String initUrl = APIManager.getInitUrl(app.currentLocation, registerFeed.getUserId());
            startInitFeed(initUrl);

        } else if (o == listenApp.initFeed) {

            Log.d("REG observable == listenApp.initFeed");

            AnalyticsManager.getInstance().sendEvent("login", "registered", null, 0L);

            listenApp.initFeed.deleteObserver(this);

            loadHiddenWebView();
        }

    }

    /**
     * Runs on each create tap. The feed is stopped, then given this activity as observer, the
     * register url and the POST body, and started again.
     */
    private void startRegisterFeed(String feedUrl, RequestBody postBody) {
        registerFeed.stopFeed();
        registerFeed.addObserver(thisActivity);
        registerFeed.setUpdateInterval(-1);
        registerFeed.setMaxLoadErrors(0);
        registerFeed.setUrl(feedUrl);
        registerFeed.setPostData(postBody);
        registerFeed.startFeed();
    }

    /**
     * Reconfigures the app-wide init feed with this screen's url and observer, and keeps any other
     * observers already attached. onCancel stops this same feed.
     */
    private void startInitFeed(String feedUrl) {
        Log.d("REG startInitFeed()");

        listenApp.initFeed.stopFeed();
        listenApp.initFeed.addObserver(thisActivity);
        listenApp.initFeed.setUpdateInterval(-1);
        listenApp.initFeed.setMaxLoadErrors(0);
        listenApp.initFeed.setUrl(feedUrl);
        listenApp.initFeed.startFeed();
    }

    @Override
    public void onHiddenWebViewLoaded() {
        Log.d("AUTH onHiddenWebViewLoaded()");
        Intent intent = new Intent(thisActivity, SuccessActivity.class);
        intent.putExtra("successInfo", listenApp.getLanguageString("success_account_created_info"));
        startActivity(intent);

        // Both activities are started from here. The linking intent is started last, so it sits
        // above the success screen.
        if (linkAlexa) {
            startActivity(AlexaAccountManager.getInstance().getAlexaAppToAppIntent(this));
        }

        // After registration the quality setting is read again and the current station is looked
        // up in the new init feed by its name attribute. A playing stream is stopped,
        // reinitialised with the HQ and LQ urls and the quality flag, then started. An idle one is
        // only reinitialised. Any exception is ignored, so the screens opened above are
        // unaffected.
        try {
            boolean hq = StationManager.getInstance().isHq();
            Log.d("HQ/LQ: HQ: " + hq);
            // if there is a station playing then update the audio stream to request high quality audio
            if (listenApp.currentStation != null) {

                StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));

                if (listenApp.isPlaying()) {
                    stopStreaming();
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                    startStreaming();
                } else {
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the app-wide init feed and closes the progress dialog. The register and settings feeds
     * are left as they are.
     */
    @Override
	/*
	 * User has pressed the back button on the dialog
	 */
    public void onCancel(DialogFragment dialog) {
        listenApp.initFeed.stopFeed();
        loadingDialog.dismiss();
    }

    /**
     * Overrides tint without calling super, so this screen only writes a debug log here.
     */
    @Override
    protected void tint() {
        Log.d("tint()");
    }

    //////////////////////////////////////////////////////////
    // LinkClick for redirecting to the terms and conditions url webview activity
    //////////////////////////////////////////////////////////
    private class LinkClick extends ClickableSpan {

        /**
         * The url of the link this span replaced, compared with termsUrl to pick the page title.
         */
        private String mUrl;

        LinkClick(String url) {
            mUrl = url;
        }

        /**
         * Opens the link in BrowserActivity without controls. Only a url equal to termsUrl gets
         * the terms title; every other link, not just the privacy one, gets the privacy title.
         */
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(thisActivity, BrowserActivity.class);
            intent.putExtra("url", mUrl);
            intent.putExtra("showControls", false);
            if (mUrl.equals(termsUrl)) {
                intent.putExtra("title", listenApp.getLanguageString("settings_account_terms"));
            } else {
                intent.putExtra("title", listenApp.getLanguageString("settings_account_privacy"));
            }
            intent.putExtra("appTint", true);
            startActivity(intent);
        }
    }

}
