/*
 * Shows a screen telling the user that no data is available, with one exit button that shuts the
 * app down. onCreate loads the layout, registers two font files, and fills the title, message and
 * button text. That text comes from the application's language strings when
 * ListenMainApplication.getInstance() returns an instance, and from bundled string resources
 * otherwise. The exit button and the Back key both end in onExitButtonListener, which clears the
 * application's frameworkInitialised flag, broadcasts a clear-stack action and finishes.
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

public class NoDataActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_data);

        // The fonts are registered here, before the branch below reads one back through
        // TypefaceManager.getTypeface.
        TypefaceManager.addTypeface(getApplicationContext(), "Montserrat-SemiBold.ttf");
        TypefaceManager.addTypeface(getApplicationContext(), "Montserrat-Regular.ttf");

        TextView txtNoData = findViewById(R.id.txtNoData);
        Button btnExit = findViewById(R.id.btnExit);
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (app != null) {
            setTitle(app.getLanguageString("access_no_internet_page"));

            txtNoData.setText(app.getLanguageString("no_data_info"));
            // The typeface key is read from the font_400_weight resource. The fallback branch sets
            // no typeface, so the layout's default font stays.
            txtNoData.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
            btnExit.setText(app.getLanguageString("no_data_exit_button"));
            btnExit.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
        } else {
            setTitle(R.string.access_no_internet_page);

            txtNoData.setText(R.string.no_data_info);
            btnExit.setText(R.string.no_data_exit_button);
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
    }

    /* -- Overridden callback method -- */
    @Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Back runs the same teardown as the exit button. Null is passed because
                // onExitButtonListener never reads its view. The key event still goes to super
                // afterwards.
                onExitButtonListener(null);
                break;
        }

        return super.onKeyDown(key, event);
    }

    public void onExitButtonListener(View view) {
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (app != null) {
            // Clearing this flag makes OnDemandMoreActivity and PremiumActivity return straight
            // after setContentView the next time they are created.
            app.frameworkInitialised = false;
        }
        Intent broadcastIntent = new Intent();
        // Only receivers registered for this exact action string react, and the intent carries no
        // extras.
        broadcastIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        sendBroadcast(broadcastIntent);

        finish();
    }
}
