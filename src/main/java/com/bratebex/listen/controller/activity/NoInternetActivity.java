/*
 * Shows the no-internet screen with an exit button, and plays a spoken connection-error notice for
 * as long as the screen exists. onCreate loads the layout, registers two font files, and fills the
 * title, message and button. That text comes from the application's language strings, or from
 * bundled resources when ListenMainApplication.getInstance() returns null. The audio starts at the
 * end of onCreate and is stopped in onDestroy, and each call checks for a non-null application.
 * Back and the exit button share onExitButtonListener, which clears frameworkInitialised,
 * broadcasts a clear-stack action and finishes.
 */
package com.bratebex.listen.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.TypefaceManager;

public class NoInternetActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_internet);

        // Registration has to come before the getTypeface lookups in the branch below.
        TypefaceManager.addTypeface(getApplicationContext(), "Montserrat-SemiBold.ttf");
        TypefaceManager.addTypeface(getApplicationContext(), "Montserrat-Regular.ttf");

        TextView txtNoInternet = findViewById(R.id.txtNoInternet);
        Button btnExit = findViewById(R.id.btnExit);
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (app != null) {
            // The title uses the same language key as NoDataActivity, so both screens share one
            // title.
            setTitle(app.getLanguageString("access_no_internet_page"));

            txtNoInternet.setText(app.getLanguageString("no_internet_info"));
            // The typeface key comes from the font_400_weight resource. In the fallback branch the
            // layout's default font stays.
            txtNoInternet.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
            btnExit.setText(app.getLanguageString("no_internet_exit_button"));
            btnExit.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
        } else {
            setTitle(R.string.access_no_internet_page);

            txtNoInternet.setText(R.string.no_internet_info);
            btnExit.setText(R.string.no_internet_exit_button);
        }

        // The audio notice plays only when getInstance() returned a non-null application.
        if (app != null) {
            app.playConnectionErrorAudioMessage();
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
        super.onDestroy();

        // The instance is fetched again rather than kept from onCreate. This stop call pairs with
        // the playConnectionErrorAudioMessage call at the end of onCreate.
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (app != null) {
            app.stopConnectionErrorAudioMessage();
        }
    }

    /* -- Overridden callback method -- */
    @Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Null is passed because onExitButtonListener ignores its view. The key is still
                // passed to super afterwards.
                onExitButtonListener(null);
                break;
        }

        return super.onKeyDown(key, event);
    }

    public void onExitButtonListener(View view) {
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (app != null) {
            // With this flag false, OnDemandMoreActivity and PremiumActivity return right after
            // setContentView on their next create.
            app.frameworkInitialised = false;
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        // Only receivers registered for this exact action string react, and the intent carries no
        // extras.
        sendBroadcast(broadcastIntent);

        // finish() leads to onDestroy, which stops the audio notice that onCreate started.
        finish();
    }
}
