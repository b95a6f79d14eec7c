package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.utils.AnalyticsManager;

/**
 * Tells the user an account step worked (extra successInfo: account created, password reset) and
 * takes them on to listening in the main screen.
 */
public class SuccessActivity extends ListenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        if (app == null || !app.frameworkInitialised) return;

        setTitle(listenApp.getLanguageString("access_account_setup_success_page"));
        AnalyticsManager.getInstance().sendPageView("/login/success/");
        findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

        String successInfo = getIntent().getStringExtra("successInfo");
        ((TextView) findViewById(R.id.txtSuccess)).setText(successInfo != null ? successInfo : "");
        ((TextView) findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("success_start_listening_button"));
        findViewById(R.id.lytButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartListeningButtonListener(v);
            }
        });
    }

    public void onStartListeningButtonListener(View view) {
        Intent intent = new Intent(thisActivity, listenApp.getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
