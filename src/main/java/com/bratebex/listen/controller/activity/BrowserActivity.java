package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.bratebex.listen.R;
import com.renvolia.framework.controller.activity.WebPageActivity;

/**
 * A web page (terms, privacy, sign-in incentive, promo links) in the framework's web page screen
 * with the app's own layout; with showControls false the page's web controls are hidden.
 */
public class BrowserActivity extends WebPageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView = false;
        setContentView(R.layout.activity_browser);
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        View controls = findViewById(R.id.lytControls);
        if (controls != null && !getIntent().getBooleanExtra("showControls", true)) {
            controls.setVisibility(View.GONE);
        }
    }
}
