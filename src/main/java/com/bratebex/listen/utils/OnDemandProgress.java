/*
 * Fills an on-demand item's row with a progress-bar percentage and an info line made of the
 * publish date plus either the total length or the time left. setOnDemandProgress reads the saved
 * position from the ListeningManager singleton and the item's duration, then posts the view
 * updates to the progress bar's UI thread. The two private helpers turn seconds into hour and
 * minute text, using words looked up through ListenMainApplication.
 */
package com.bratebex.listen.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;

public class OnDemandProgress {

    /**
     * Position and duration are read once, at call time; the views change later, when the posted
     * Runnable runs on the UI thread.
     */
    public static void setOnDemandProgress(final TextView txtInfo, final ProgressBar prgListen, final AudibleOnDemandItem audible)  {

        int position = ListeningManager.getInstance().getProgressMs(audible.id);
        int duration = audible.getDurationMs();

        // A percentage, e.g. 30000 ms of 120000 ms gives 25. A zero duration gives 0, and the
        // product is computed as a long so that long items do not overflow.
        final int progress = (duration == 0) ? 0 : (int) ((long) position * 100 / duration);

        prgListen.post(new Runnable() {
            public void run() {

                // Comparing first skips setting an unchanged value on each refresh.
                if (prgListen.getProgress() != progress) {
                    prgListen.setProgress(progress);
                }

                String where = " • ";
                where += (position == 0) ? getDurationHoursMins(audible.getDuration()) : getTimeLeftHoursMins((duration - position) / 1000);

                String txt = audible.getPubDate() + where;

                if(!txt.equals(txtInfo.getText().toString())){
                    // only update if text has changed.
                    txtInfo.setText(txt);
                }

                // Visibility is set both ways on every call, so a bar hidden for an expired item
                // shows again for a non-expired one.
                if (audible.isExpired())
                    prgListen.setVisibility(View.GONE);
                else
                    prgListen.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Return time left in hrs and mins
     */
    private static String getTimeLeftHoursMins(int plusSeconds) {
        ListenMainApplication main = ListenMainApplication.getInstance();

        // Leftover seconds are truncated, then split into hours and minutes: 5430 s gives 90
        // minutes, so 1 hour and 30 minutes.
        int plusMinute = plusSeconds/60;
        int minutes = plusMinute%60;
        int hours = plusMinute/60;

        // Anything under a minute, including zero or a negative value when position exceeds
        // duration, reads as 1 minute left.
        if (plusSeconds<60)
            return String.format("1 %s %s", main.getLanguageString("time_minute"), main.getLanguageString("time_left"));
        else {
            // Singular or plural words are chosen by whether a count equals 1, and a zero part is
            // left out: 7200 s gives 2 hours with no minutes.
            if (minutes==0) {
                if (hours==1) {
                    return String.format("%d %s %s", hours, main.getLanguageString("time_hour"), main.getLanguageString("time_left"));
                }
                else {
                    return String.format("%d %s %s", hours, main.getLanguageString("time_hours"), main.getLanguageString("time_left"));
                }
            }
            else {
                if (hours==0) {
                    if (minutes==1) {
                        return String.format("1 %s %s", main.getLanguageString("time_minute"), main.getLanguageString("time_left"));
                    }
                    else {
                        return String.format("%d %s %s", minutes, main.getLanguageString("time_minutes"), main.getLanguageString("time_left"));
                    }
                }
                else {
                    if (hours==1){
                        if (minutes==1) {
                            return String.format("1 %s %s %s", main.getLanguageString("time_hour"), main.getLanguageString("time_minute"), main.getLanguageString("time_left"));
                        }
                        else {
                            return String.format("%d %s %d %s %s", hours, main.getLanguageString("time_hour"), minutes, main.getLanguageString("time_minutes"), main.getLanguageString("time_left") );
                        }
                    }
                    else {
                        return String.format("%d %s %d %s %s", hours, main.getLanguageString("time_hours"), minutes, main.getLanguageString("time_minutes"), main.getLanguageString("time_left") );
                    }
                }
            }
        }
    }

    /**
     * Get duration in hrs and minutes
     */

    private static String getDurationHoursMins(int plusSeconds) {
        // Same arithmetic and wording as getTimeLeftHoursMins without time_left; 150 s gives 2
        // minutes, since the last 30 seconds are dropped.
        ListenMainApplication main = ListenMainApplication.getInstance();

        int plusMinute = plusSeconds/60;
        int minutes = plusMinute%60;
        int hours = plusMinute/60;

        // A length under 60 s, zero included, still reads as 1 minute.
        if (plusSeconds<60) {
            return String.format("1 %s", main.getLanguageString("time_minute"));
        } else {
            if (minutes==0) {
                if (hours==1) {
                    return String.format("%d %s", hours, main.getLanguageString("time_hour"));
                } else {
                    return String.format("%d %s", hours, main.getLanguageString("time_hours"));
                }
            }
            else {
                if (hours==0) {
                    if (minutes==1) {
                        return String.format("1 %s", main.getLanguageString("time_minute"));
                    }
                    else {
                        return String.format("%d %s", minutes, main.getLanguageString("time_minutes"));
                    }
                }
                else {
                    if (hours==1){
                        if (minutes==1) {
                            return String.format("1 %s 1 %s", main.getLanguageString("time_hour"), main.getLanguageString("time_minute"));
                        }
                        else {
                            return String.format("%d %s %d %s", hours, main.getLanguageString("time_hour"), minutes, main.getLanguageString("time_minutes") );
                        }
                    }
                    else {
                        return String.format("%d %s %d %s", hours, main.getLanguageString("time_hours"), minutes, main.getLanguageString("time_minutes") );
                    }
                }
            }
        }
    }

}
