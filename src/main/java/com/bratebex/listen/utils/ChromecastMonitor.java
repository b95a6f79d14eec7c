/*
 * Watches the cast connection and player events and, when playback is hijacked or closed, stops
 * local playback, disconnects the cast session and tells one registered listener. getInstance
 * builds a single shared instance and binds it to the application object. start registers it as an
 * audio event listener on both the application and the cast object, and as an observer of cast
 * connection changes; stop removes all three registrations. Connection changes update
 * chromecastConnected and run checkState, which decides from the app's play state whether a
 * delayed teardown on the app's handler should be armed or cancelled.
 */
package com.bratebex.listen.utils;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;

import java.util.Observable;
import java.util.Observer;

public class ChromecastMonitor implements AudioEventListener, Observer {
    private static final String TAG = "ChromecastMonitor";

    private static final int TEARDOWN_INTERVAL_MS = 1200000;

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ChromecastMonitor instance;
    /**
     * Last known cast connection state. start seeds it from the cast object, and
     * handleConnectionStateUpdate compares against it so that repeated identical notifications are
     * ignored.
     */
    private boolean chromecastConnected = false;
    /**
     * Whether the delayed teardown task counts as scheduled; cancelChromecastTeardownTimer checks
     * it and clears it after removing the task from the handler.
     */
    private boolean teardownTimerEnabled = false;
    private ListenMainApplication app;

    public interface ChromecastMonitorListener {
        void onChromecastTeardown();
    }

    /**
     * Only one listener is held: setListener replaces the previous one, and null is allowed
     * because teardown checks for it.
     */
    private ChromecastMonitorListener listener;

    private ChromecastMonitor() {
    }

    /**
     * The application instance is read once, on the first call, and kept for the life of the
     * singleton.
     */
    public static ChromecastMonitor getInstance() {
        if (instance == null) {
            instance = new ChromecastMonitor();
            instance.app = ListenMainApplication.getInstance();
        }
        return instance;
    }

    public void setListener(ChromecastMonitorListener listener) {
        Log.d(TAG, "setListener()");
        this.listener = listener;
    }

    public void start() {
        Log.d(TAG, "start()");
        app.addAudioEventListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        AimChromecast.getInstance().addObserver(this);
        // Reads the current connection state so that a session already connected before start is
        // treated as connected without waiting for an observer notification.
        chromecastConnected = AimChromecast.getInstance().isConnected();
        Log.d(TAG, "chromecastConnected: " + chromecastConnected);
        if (chromecastConnected) {
            startChromecastTeardownTimer();
        }
    }

    /**
     * Removes the same three registrations that start adds, so events stop reaching this object
     * until start is called again.
     */
    public void stop() {
        Log.d(TAG, "stop()");
        app.removeAudioEventListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
        AimChromecast.getInstance().deleteObserver(this);
    }

    @Override
    public void audioEventReceived(AudioEvent event) {

        // CHROMECAST_HIJACK and CLOSE both lead to the same teardown; every other player state is
        // ignored, and event.type is only logged.
        if (event.state == StreamingApplication.PlayerState.CHROMECAST_HIJACK) {
            Log.d(TAG, "audioEventReceived(" + event.type.name() + ", " + event.state.name() + ")");
            teardown();
        }

        if (event.state == StreamingApplication.PlayerState.CLOSE) {
            Log.d(TAG, "audioEventReceived(" + event.type.name() + ", " + event.state.name() + ")");
            teardown();
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Payloads that are null or not a ConnectionState are ignored, and of the connection
        // states only CONNECTED and DISCONNECTED are acted on.
        if (data != null) {
            if (data instanceof AimChromecast.ConnectionState) {
                AimChromecast.ConnectionState connectionState = (AimChromecast.ConnectionState) data;
                Log.d(TAG, "connectionState: " + connectionState.name());
                switch (connectionState) {
                    case CONNECTED:
                        handleConnectionStateUpdate(true);
                        break;

                    case DISCONNECTED:
                        handleConnectionStateUpdate(false);
                        break;
                }
            }
        }
    }

    /**
     * Stops playback first, then disconnects the cast session, then notifies the listener, so the
     * listener sees both already done.
     */
    private void teardown() {
        Log.d(TAG, "teardown()");

        // Live streaming takes precedence: on-demand playback is only stopped, and its
        // notification hidden, when no stream is playing.
        if (app.isPlaying()) {
            app.stopStreaming();
            app.hideStreamingNotification();
        } else if (app.isOnDemandPlaying() || app.isOnDemandPaused()) {
            app.stopOnDemand();
            app.hideOnDemandNotification();
        }

        // The cast session is disconnected even when nothing was playing.
        AimChromecast.getInstance().disconnect();
        if (listener != null) {
            listener.onChromecastTeardown();
        }
    }

    private void checkState() {
        // Idle means no stream is playing and on-demand is either not playing or paused. When idle
        // and connected, the teardown is armed once. When idle and disconnected, or when something
        // is playing, any pending teardown is cancelled.
        if ((!app.isPlaying()) && (!app.isOnDemandPlaying() || app.isOnDemandPaused())) {
            if (chromecastConnected) {
                if (!teardownTimerEnabled) {
                    startChromecastTeardownTimer();
                }
            } else {
                cancelChromecastTeardownTimer();
            }
        } else {
            if (teardownTimerEnabled) {
                cancelChromecastTeardownTimer();
            }
        }
    }

    /**
     * Only a real change of state is stored and passed to checkState. Exceptions are printed
     * rather than rethrown, so a failure here does not propagate back into the observer
     * notification.
     */
    private void handleConnectionStateUpdate(boolean connected) {
        try {
            if (connected != chromecastConnected) {
                chromecastConnected = connected;
                Log.d(TAG, "chromecastConnected: " + chromecastConnected);

                checkState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the task counts as scheduled, so repeated calls have no further effect.
     */
    public void cancelChromecastTeardownTimer() {
        if (teardownTimerEnabled) {
            Log.d(TAG, "cancelChromecastTeardownTimer()");
            app.handler.removeCallbacks(chromecastTeardownTask);
            teardownTimerEnabled = false;
        }
    }

    private void startChromecastTeardownTimer() {
        // The teardown timer is currently disabled
    }

    /**
     * Task handed to app.handler and removed from it on cancel. Any exception from teardown is
     * caught and printed, so it does not escape run().
     */
    private Runnable chromecastTeardownTask = new Runnable() {
        @Override
        public void run() {
            try {
                teardown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
