package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.AnalyticsManager;

/**
 * Overlay of extra actions for a station (extra stationId, its code): car mode, sleep timer and
 * share, as OnDemandMoreActivity offers them for an episode.
 */
public class StationMoreActivity extends ListenOverlayActivity {

    private StationListItem station;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_more);
        if (app == null || !app.frameworkInitialised) return;

        setTitle(listenApp.getLanguageString("access_more_station_page"));
        String stationId = getIntent().getStringExtra("stationId");
        station = listenApp.allStationsFeed.getStationListItem(stationId);
        if (station == null) station = listenApp.appStationsFeed.getStationListItem(stationId);

        TextView txtStationName = findViewById(R.id.txtStationName);
        txtStationName.setText(station != null ? station.stationName : "");
        setText(R.id.txtCarMode, "more_car_mode");
        setText(R.id.txtSleepTimer, "more_sleep_timer");
        setText(R.id.txtShare, "more_share");
        findViewById(R.id.btnClose).setContentDescription(listenApp.getLanguageString("access_misc_close_button"));
    }

    private void setText(int id, String key) {
        TextView textView = findViewById(id);
        textView.setText(listenApp.getLanguageString(key));
        textView.setContentDescription(listenApp.getLanguageString(key, "access_suffix_button"));
    }

    @Override
    public void updateNowPlaying() {
    }

    @Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK) {
            onCloseButtonListener(null);
            return true;
        }
        return super.onKeyDown(key, event);
    }

    public void onCloseButtonListener(View view) {
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onCarModeButtonListener(View view) {
        AnalyticsManager.getInstance().sendEvent("drawer", "car mode", null, 0);
        onCloseButtonListener(view);
        startActivity(new Intent(thisActivity, CarModeActivity.class));
    }

    public void onSleepTimerButtonListener(View view) {
        AnalyticsManager.getInstance().sendEvent("drawer", "sleep timer", null, 0);
        onCloseButtonListener(view);
        startActivity(new Intent(thisActivity, SleepActivity.class));
    }

    public void onShareButtonListener(View view) {
        if (station == null) return;
        String subject = listenApp.getLanguageString("share_subject").replace("#APP#", getString(R.string.app_name));
        String body = listenApp.getLanguageString("share_station_no_show").replace("#STATION#", station.stationName);
        AnalyticsManager.getInstance().sendEvent("drawer", "share", station.getAnalyticsId(), 0);
        listenApp.share(this, subject, body, null);
        onCloseButtonListener(view);
    }
}
