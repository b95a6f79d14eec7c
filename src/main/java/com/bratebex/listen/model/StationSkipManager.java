/*
 * Tracks playback timing on a rewindable stream to work out where a skip or a resume should land,
 * and counts skips within a one-hour window. Callers record moments with setCurrentStartTime,
 * setTrackStartTimestamp and setPaused. getStartTimeMs and getPauseStartTimeMs then turn those
 * moments into stream positions, which an AisMetadataItem can clamp. setLive zeroes the timestamps
 * so that isLive reports live mode again. The skip count returns to DEFAULT_SKIPS when the hourly
 * scheduled task fires, or when getSkipsAvailable finds that the window has expired.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.ListenActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StationSkipManager {
    private static final String    TAG                         = "StationSkipManager";
    /**
     * resumeSkip reports true only once the accumulated pause time exceeds this value; for
     * example, two pauses of 40 s each add up to 80 s, which is more than 60 s.
     */
    public static final int       PAUSE_BUFFER_INTERVAL_MS    = 60000;                                   //  Minimum interval before user must re-buffer stream
    public static final int       SKIP_INTERVAL_MS            = 3600000;                              //  1 hour
    /**
     * Used only to format timestamps for log output.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static StationSkipManager    instance = null;

    /**
     * A single worker thread runs skipLimitTimerTask, so at most one reset task executes at a
     * time.
     */
    private final ScheduledExecutorService scheduler  = Executors.newScheduledThreadPool(1);
    /**
     * Handle to the pending reset task, kept so cancelSkipLimitTimer can cancel it before a new
     * window is scheduled.
     */
    private ScheduledFuture<?> timerHandler;

    private long currentStartTimestamp   = 0;       // Timestamp (millis) of last start/resume time
    /**
     * Holds a stream position rather than the wall-clock time when the track began; zero here,
     * together with a zero pauseTimestamp, means live.
     */
    private long trackStartTimestamp     = 0;       // Timestamp (millis) of last track start time
    /**
     * Holds the stream position at the moment of pausing; in live mode (no track position) this is
     * the wall clock.
     */
    private long pauseStartTimestamp     = 0;       // Timestamp (millis) of last pause start time
    private long pauseTimestamp          = 0;       // Timestamp (millis) of last pause time
    private long pauseTimeTotalMs        = 0;       // Total amount of paused time (used to determine if buffering is necessary)

    private boolean paused = false;

    public static final int DEFAULT_SKIPS = 6;
    private int    skipsAvailable        = DEFAULT_SKIPS;
    /**
     * Guards startSkipLimitTimer so that repeated calls do not restart a window that is already
     * running.
     */
    private boolean skipLimitTimerRunning = false;
    /**
     * Wall-clock start of the current window; it stays zero until the first window starts.
     */
    private long    skipTimerStart        = 0;

    protected ListenMainApplication app;

    public static StationSkipManager getInstance() {
        if (instance == null) {
            instance = new StationSkipManager();
        }
        return instance;
    }

    private StationSkipManager() {
        app = ListenMainApplication.getInstance();
    }

    /**
     * Clears the timing and pause state so isLive returns true; the skip count and its timer are
     * left untouched.
     */
    public void setLive() {
        Log.d(TAG, "setLive()");
        // Used when switching back to Live
        currentStartTimestamp   = 0;
        trackStartTimestamp     = 0;
        pauseStartTimestamp     = 0;
        pauseTimeTotalMs        = 0;
        pauseTimestamp          = 0;
        paused = false;
    }

    /**
     * True only when no track position has been set and no pause has happened since the last
     * setLive.
     */
    public boolean isLive() {
        // Used to determine if we need to skip back to the beginning of the buffer or just skip to the next track...
        return trackStartTimestamp == 0 && pauseTimestamp == 0;
    }

    /**
     * In live mode, returns now minus the metadata rewind interval, or now minus 7,200,000 ms (2
     * hours) if there is no metadata. Otherwise, returns the track position plus the wall time
     * since the last start or resume: a track position of 10:00:00 and a resume 30 s ago give
     * 10:00:30, which the metadata may then adjust.
     */
    public long getStartTimeMs(AisMetadataItem aisMetadataItem) {
        Log.d(TAG, "getStartTimeMs()");

        long startTimestamp;

        if (isLive()) {
            // If in Live mode use AIS metadata or default to last 2 hours.
            Log.d(TAG, "Skip to beginning of buffer...");
            if (aisMetadataItem != null) {
                startTimestamp = System.currentTimeMillis() - aisMetadataItem.getRewindInterval();
            } else {
                startTimestamp = System.currentTimeMillis() - (2 * 60 * 60 * 1000);
            }
            Log.d(TAG, "startTimeMs: " + FORMAT.format(startTimestamp));

        } else {
            Log.d(TAG, "Skip to next track...");
            Log.d(TAG, "trackStartTimeMs: " + FORMAT.format(new Date(trackStartTimestamp)) + " [Last skip]");
            // Correct results depend on setCurrentStartTime having been called at the last start
            // or resume; otherwise the elapsed term is measured from zero.
            startTimestamp = trackStartTimestamp + (System.currentTimeMillis() - currentStartTimestamp);

            if (aisMetadataItem != null) {
                startTimestamp = aisMetadataItem.getValidStartTime(startTimestamp);
            }
        }
        return startTimestamp;
    }

    public void setCurrentStartTime() {
        this.currentStartTimestamp = System.currentTimeMillis();
    }

    public long getTrackStartTimestamp() {
        return trackStartTimestamp;
    }

    public boolean hasTrackStartTimeMs() {
        return trackStartTimestamp > 0;
    }

    public void setTrackStartTimestamp(long trackStartTimestamp) {
        this.trackStartTimestamp = trackStartTimestamp;
        Log.d(TAG, "trackStartTimeMs : " + FORMAT.format(trackStartTimestamp));
    }

    /**
     * The early return keeps a repeated pause call from moving pauseTimestamp forward, which would
     * undercount the pause. A pause records the wall time and the stream position, and a resume
     * adds the elapsed pause to pauseTimeTotalMs.
     */
    public void setPaused(boolean paused) {
        if (this.paused == paused) return;

        Log.d(TAG, "setPaused(" + paused + ")");

        this.paused = paused;
        if (paused) {
            pauseTimestamp = System.currentTimeMillis();
            // With no track position the stream is live, so the pause point is simply the current
            // time; otherwise it is projected the same way as in getStartTimeMs.
            if (trackStartTimestamp == 0) {
                Log.d(TAG, "currentStartTimeMs : " + FORMAT.format(currentStartTimestamp));
                pauseStartTimestamp = System.currentTimeMillis();
            } else {
                Log.d(TAG, "trackStartTimeMs  : " + FORMAT.format(trackStartTimestamp));
                pauseStartTimestamp = trackStartTimestamp + (System.currentTimeMillis() - currentStartTimestamp);
            }
            Log.d(TAG, "pauseStartTimestamp : " + FORMAT.format(pauseStartTimestamp));
        } else {
            long pauseDuration = System.currentTimeMillis() - pauseTimestamp;
            pauseTimeTotalMs += pauseDuration;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns the position recorded by setPaused, passed through the metadata validity check when
     * metadata is given.
     */
    public long getPauseStartTimeMs(AisMetadataItem aisMetadataItem) {

        long pauseStartTimestamp;
        Log.d(TAG, "getPauseStartTimestamp()");

        if (aisMetadataItem != null) {
            pauseStartTimestamp = aisMetadataItem.getValidPauseStartTime(this.pauseStartTimestamp);
        } else {
            pauseStartTimestamp = this.pauseStartTimestamp;
        }

        return pauseStartTimestamp;
    }

    /**
     * A true result consumes the accumulated total, so later calls return false until more than
     * another minute of pause time builds up.
     */
    public boolean resumeSkip() {
        Log.d(TAG, "resumeSkip()");
        boolean resumeSkip = pauseTimeTotalMs > PAUSE_BUFFER_INTERVAL_MS;
        Log.d(TAG, "resumeSkip       : " + resumeSkip);
        if (resumeSkip) {
            pauseTimeTotalMs = 0;
        }
        return resumeSkip;
    }

    // This stuff enforces a limit of skips per hour

    public int getSkipsAvailable() {
        // skipTimerStart starts at zero, so the very first call always finds the window expired
        // and starts one.
        if ((System.currentTimeMillis() - skipTimerStart) > SKIP_INTERVAL_MS) {
            resetSkipsAvailable();
        }
        return skipsAvailable;
    }

    /**
     * Clearing the flag forces startSkipLimitTimer to run in full, which cancels any pending task,
     * restores DEFAULT_SKIPS and schedules the next hour.
     */
    public void resetSkipsAvailable() {
        Log.d(TAG, "resetSkipsAvailable()");
        skipLimitTimerRunning = false;
        startSkipLimitTimer();
    }

    public void decrementSkipsAvailable() {
        Log.d(TAG, "decrementSkipsAvailable()");
        skipsAvailable--;
    }

    public void startSkipLimitTimer() {
        if (!skipLimitTimerRunning) {
            Log.d(TAG, "startSkipTimer()");
            // This call also sets skipsAvailable back to DEFAULT_SKIPS, so starting a window
            // always begins with a full count.
            cancelSkipLimitTimer();

            skipLimitTimerRunning = true;
            skipTimerStart = System.currentTimeMillis();
            Log.d(TAG, "Schedule timer...");
            timerHandler = scheduler.schedule(skipLimitTimerTask, SKIP_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Besides cancelling the pending task, this restores the skip count; any exception is ignored.
     */
    public void cancelSkipLimitTimer() {

        try {
            skipsAvailable = DEFAULT_SKIPS;
            Log.d(TAG, "cancelSkipLimitTimer()");
            if (timerHandler != null) {
                // When reached from skipLimitTimerTask, timerHandler is the task that is running,
                // so it is marked cancelled while it goes on to schedule the next window.
                timerHandler.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the scheduler thread one hour after scheduling: it starts a new window, then
     * refreshes the now-playing display if a ListenActivity instance exists.
     */
    protected Runnable skipLimitTimerTask = () -> {
        Log.d(TAG, "skipLimitTimerTask()");
        resetSkipsAvailable();
        if(ListenActivity.getInstance() != null) {
            ListenActivity.getInstance().updateNowPlaying();
        }
    };

}
