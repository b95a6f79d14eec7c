package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.bratebex.listen.R;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.utils.AnalyticsManager;

/**
 * The full-screen player: what is playing, in the play bar's views (ListenActivity keeps them up
 * to date), with play and stop, the previous and next station, sleep, share and more. isOpen says
 * whether it is on screen, so sign-in can come back to it.
 */
public class NowPlayingActivity extends ListenOverlayActivity {

    public static boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        if (app == null || !app.frameworkInitialised) return;

        setTitle(listenApp.getLanguageString("access_now_playing_page"));
        setButton(R.id.btnDismiss, "access_now_playing_dismiss_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        setButton(R.id.btnPrevious, "access_now_playing_previous_station_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationManager.getInstance().previous();
                updateNowPlaying();
            }
        });
        setButton(R.id.btnNext, "access_now_playing_next_station_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationManager.getInstance().next();
                updateNowPlaying();
            }
        });
        setButton(R.id.btnSleep, "access_now_playing_sleep_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSleepTimerActivity();
            }
        });
        setButton(R.id.btnShare, "access_now_playing_share_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonListener(v);
            }
        });
        setButton(R.id.btnMore, "access_now_playing_more_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenApp.playlist.size() > 0) {
                    startOnDemandMoreActivity();
                } else if (listenApp.currentStation != null) {
                    startStationMoreActivity(listenApp.currentStation.getId());
                }
            }
        });
    }

    private void setButton(int id, String accessKey, View.OnClickListener listener) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
            button.setContentDescription(listenApp.getLanguageString(accessKey, "access_suffix_button"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOpen = true;
        AnalyticsManager.getInstance().sendPageView("/nowplaying/");
        updateNowPlaying();
    }

    @Override
    public void onPause() {
        isOpen = false;
        super.onPause();
    }

    public void onShareButtonListener(View view) {
        if (listenApp.currentStation == null) return;
        String subject = listenApp.getLanguageString("share_subject").replace("#APP#", getString(R.string.app_name));
        String body = listenApp.getLanguageString("share_station_no_show").replace("#STATION#", listenApp.getCurrentStationName());
        AnalyticsManager.getInstance().sendEvent("now playing", "share", listenApp.currentStation.getId(), 0);
        listenApp.share(this, subject, body, null);
    }
}
