/*
 * Singleton Observable holding the latest playback progress. setProgress converts a Bundle into
 * the shared Progress object and notifies observers. While at least one observer is registered, a
 * Handler tick notifies them every second with the same object. The no-argument Handler binds to
 * the Looper of the thread that first calls getInstance, so that thread needs a Looper.
 */
package com.bratebex.listen.model;

import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class StreamProgressManager extends Observable {

    private static final long MINUTE_IN_MS = 60000;
    private static final String PROGRESS_LIVE = "LIVE";
    private static StreamProgressManager instance = null;

    public class Progress {
        /**
         * This value and -1 are the two start times that setProgress treats as absent, leaving
         * startTime null.
         */
        public long startTimeUTC = -9223372036854775807L;
        public int  progressMs = 0;
        public long durationMs = 0;
        public String startTime = null;
        public String currentTime = null;

        @Override
        public String toString() {
            return "StreamProgressManager{" +
                    "currentTime=" + currentTime +
                    ", progressMs=" + progressMs +
                    ", durationMs=" + durationMs +
                    '}';
        }
    }

    private Progress progress = new Progress();
    private SimpleDateFormat sdf;

    private Handler handler = new Handler();

    private StreamProgressManager() {

    }

    public static StreamProgressManager getInstance() {

        if(instance == null) {
            instance = new StreamProgressManager();
            instance.sdf = new SimpleDateFormat("HH:mm:ss");
        }
        return instance;
    }

    public void setProgress(Bundle progressData) {

        progress.startTimeUTC = progressData.getLong("startTimeUTC");
        if(progress.startTimeUTC != -1L && progress.startTimeUTC != -9223372036854775807L) {
            Date date = new Date(progress.startTimeUTC);
            try {
                progress.startTime = sdf.format(date);
            } catch (Exception e) {
                progress.startTime = null;
            }
        } else {
            progress.startTime = null;
        }
        // A missing key in the Bundle yields 0 here.
        progress.progressMs = progressData.getInt("progressMs");
        progress.durationMs = progressData.getLong("durationMs");

        // Progress more than a minute away from live is shown as clock time now plus progressMs:
        // at 12:00:00, a progressMs of -300000 gives "11:55:00". Anything within a minute shows
        // "LIVE".
        if(Math.abs(progress.progressMs) > MINUTE_IN_MS) {
            Date date = new Date(System.currentTimeMillis() + progress.progressMs);

            progress.currentTime = sdf.format(date);
        } else {
            progress.currentTime = PROGRESS_LIVE;
        }

        setChanged();
        notifyObservers(progress);
    }

    public Progress getProgress() {
        return progress;
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        // The first observer starts the tick and removing the last one stops it, so no tick runs
        // while nobody listens.
        if(countObservers() == 1) {
            setProgressTimer();
        }
    }

    @Override
    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
        if(countObservers() == 0) {
            cancelProgressTimer();
        }
    }

    protected void setProgressTimer() {
        handler.removeCallbacks(progressTimerTask);
        handler.postDelayed(progressTimerTask, 1000);
    }

    protected void cancelProgressTimer() {
        handler.removeCallbacks(progressTimerTask);
    }

    /**
     * The task reschedules itself before notifying, so it repeats every second until
     * cancelProgressTimer removes it.
     */
    protected Runnable progressTimerTask = new Runnable() {
        @Override
        public void run() {
            setProgressTimer();

            setChanged();
            notifyObservers(progress);
        }
    };
}
