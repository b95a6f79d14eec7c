package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.VerifyFeed;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.util.Locale;
import java.util.Observable;

/**
 * The first sign-in step: the user's email. The server is asked whether an account has that email
 * (its MD5 hash); a known account goes on to the password, a new one to account setup. The extras
 * this screen was opened with (fromSettings, showPremiumFlow, showEventFlow, linkAlexa...) go on
 * with it.
 */
public class LoginActivity extends ListenActivity {
    private static final String TAG = "LoginActivity";

    private final VerifyFeed verifyFeed = new VerifyFeed();
    private EditText edtEmail;
    private TextView txtWarning;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (app == null || !app.frameworkInitialised) return;

        findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());
        setTitle(listenApp.getLanguageString("access_login_page"));
        AnalyticsManager.getInstance().sendPageView("/login/");

        ((TextView) findViewById(R.id.txtHeadingTitle)).setText(listenApp.getLanguageString("login_title"));
        String incentive = getIntent().getStringExtra("alexaReasonText");
        if (incentive == null) incentive = getIntent().getStringExtra("audioPreviewIncentiveText");
        if (incentive == null) incentive = getIntent().getStringExtra("incentiveText");
        ((TextView) findViewById(R.id.txtLoginInfo)).setText(incentive != null ? incentive : listenApp.getLanguageString("login_info1"));
        ((TextView) findViewById(R.id.txtEmail)).setText(listenApp.getLanguageString("login_email_label"));

        edtEmail = findViewById(R.id.edtEmail);
        edtEmail.setHint(listenApp.getLanguageString("login_email_hint"));
        edtEmail.setContentDescription(listenApp.getLanguageString("access_login_email_edit"));
        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextButtonListener(v);
                    return true;
                }
                return false;
            }
        });

        txtWarning = findViewById(R.id.txtInfo);
        txtWarning.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("login_next_button"));
        findViewById(R.id.lytButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonListener(v);
            }
        });
        findViewById(R.id.lytButton).setContentDescription(listenApp.getLanguageString("login_next_button", "access_suffix_button"));
        findViewById(R.id.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));

        verifyFeed.addObserver(this);
    }

    @Override
    public void onDestroy() {
        verifyFeed.deleteObserver(this);
        verifyFeed.stopFeed();
        super.onDestroy();
    }

    public void onBackButtonListener(View v) {
        finish();
    }

    public void onNextButtonListener(View v) {
        email = edtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            showWarning(listenApp.getLanguageString("login_enter_email_empty_warning"));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showWarning(listenApp.getLanguageString("login_enter_email_valid_warning"));
        } else {
            txtWarning.setVisibility(View.GONE);
            findViewById(R.id.lytButton).setEnabled(false);
            // one request: is there an account with this email?
            verifyFeed.stopFeed();
            verifyFeed.setUpdateInterval(-1);
            verifyFeed.setMaxLoadErrors(3);
            verifyFeed.setUrl(APIManager.getVerifyUrl(Utils.Md5(email.toLowerCase(Locale.ROOT))));
            verifyFeed.startFeed();
        }
    }

    private void showWarning(String warning) {
        txtWarning.setText(warning);
        txtWarning.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (observable != verifyFeed) {
            super.update(observable, data);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lytButton).setEnabled(true);
                boolean accountExists = Boolean.TRUE.equals(data);
                Log.d(TAG + " accountExists: " + accountExists);
                Intent intent = new Intent(thisActivity, accountExists ? LoginPasswordActivity.class : AccountSetupActivity.class);
                if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });
    }
}
