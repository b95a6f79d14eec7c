package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.AnalyticsManager;

/**
 * The sleep timer: after the chosen number of minutes, live and on-demand playback stop. One timer
 * runs at a time; setting a new one replaces it, cancel drops it.
 */
public class SleepActivity extends ListenOverlayActivity {

    private static final Handler sleepHandler = new Handler(Looper.getMainLooper());
    /** When the running timer ends (uptime ms), 0 when none runs. */
    private static long sleepAtUptimeMs = 0;

    private static final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            sleepAtUptimeMs = 0;
            ListenMainApplication app = ListenMainApplication.getInstance();
            if (app.isPlaying()) app.stopStreaming();
            if (app.isOnDemandPlaying()) app.stopOnDemand();
        }
    };

    private EditText edtTime;

    /** Starts the timer: playback stops after minutes. */
    public static void setSleepTimer(int minutes) {
        cancelSleepTimer();
        sleepAtUptimeMs = SystemClock.uptimeMillis() + minutes * 60000L;
        sleepHandler.postAtTime(sleepTask, sleepAtUptimeMs);
    }

    public static void cancelSleepTimer() {
        sleepHandler.removeCallbacks(sleepTask);
        sleepAtUptimeMs = 0;
    }

    /** Minutes left on the running timer, rounded up; 0 when none runs. */
    public static int getSleepMinutesLeft() {
        if (sleepAtUptimeMs == 0) return 0;
        return (int) Math.max(0, (sleepAtUptimeMs - SystemClock.uptimeMillis() + 59999) / 60000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        if (app == null || !app.frameworkInitialised) return;

        setTitle(listenApp.getLanguageString("access_sleep_page"));
        AnalyticsManager.getInstance().sendPageView("/sleep/");

        ((TextView) findViewById(R.id.txtHeaderTitle)).setText(listenApp.getLanguageString("sleep_header"));
        ((TextView) findViewById(R.id.txtHours)).setText(listenApp.getLanguageString("time_hours"));
        ((TextView) findViewById(R.id.txtMinutes)).setText(listenApp.getLanguageString("time_minutes"));
        ((TextView) findViewById(R.id.btnSet)).setText(listenApp.getLanguageString(getSleepMinutesLeft() > 0 ? "sleep_edit_button" : "sleep_set_button"));
        ((TextView) findViewById(R.id.btnCancel)).setText(listenApp.getLanguageString("sleep_cancel_button"));

        // a running timer shows its hours and minutes left; the field takes the new length in minutes
        int minutesLeft = getSleepMinutesLeft();
        findViewById(R.id.lytTime).setVisibility(minutesLeft > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txtHoursValue)).setText(String.valueOf(minutesLeft / 60));
        ((TextView) findViewById(R.id.txtMinutesValue)).setText(String.valueOf(minutesLeft % 60));
        edtTime = findViewById(R.id.edtTime);
        edtTime.setText(String.valueOf(minutesLeft > 0 ? minutesLeft : 30));

        findViewById(R.id.btnSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minutes;
                try {
                    minutes = Integer.parseInt(edtTime.getText().toString().trim());
                } catch (NumberFormatException e) {
                    minutes = 0;
                }
                if (minutes > 0) {
                    setSleepTimer(minutes);
                    AnalyticsManager.getInstance().sendEvent("sleep timer", "set", String.valueOf(minutes), 0);
                } else {
                    cancelSleepTimer();
                }
                close();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSleepTimer();
                close();
            }
        });
    }
}
