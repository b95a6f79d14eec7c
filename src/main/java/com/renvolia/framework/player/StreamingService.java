/*
 * Android service that plays streams through one of two binders, a simple player or an
 * ExoPlayer-based one, chosen when a client binds. onBind creates the binder, and the
 * start-command actions and public process methods forward to it. When both binder fields are set,
 * the simple binder takes precedence. Intent actions are this class's package name plus a suffix
 * such as .action.PLAY, and they are ignored while AimChromecast reports a connection.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvolia.framework.chromecast.AimChromecast;

public class StreamingService extends AudioService {

    /**
     * Process-wide default for onBind when the bind intent carries no EXO extra. It starts as
     * NATIVE and is shared by every instance.
     */
    private static AudioService.AudioLibrary audioLibrary = AudioService.AudioLibrary.NATIVE;

    public static AudioService.AudioLibrary getAudioLibrary() {
        return audioLibrary;
    }

    public static void setAudioLibrary(AudioService.AudioLibrary pAudioLibrary) {
        audioLibrary = pAudioLibrary;
    }

    /**
     * Set only by onBind and never cleared here. While both are null, every command does nothing.
     */
    protected StreamingServiceBinderSimple binderSimple = null;
    protected StreamingServiceBinderExo binderExo = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are matched against the package of the runtime class, so for this package the
        // expected action is com.renvolia.framework.player.action.PLAY. Returning START_NOT_STICKY
        // means the system does not recreate the service with a null intent after killing it.
        if (intent != null && !AimChromecast.getInstance().isConnected()) {
            String action = intent.getAction();
            Log.d("HLS", "action: " + action);
            if (action != null) {
                // Play/resume playback
                if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
                    processPlayRequest();
                }
                // Stop playback
                else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
                    processStopRequest();
                }
                // Pause/resume playback
                else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
                    processPauseResumeRequest();
                }
                // Play next track
                else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
                    processNextRequest();
                }
                // Play previous track
                else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
                    processPreviousRequest();
                }
                // Play/pause playback toggle
                else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
                    processPlayPauseRequest();
                }
                // Pause playback
                else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
                    processPauseRequest();
                }
                // Close request
                else if (action.equals(getClass().getPackage().getName() + ".action.CLOSE")) {
                    processCloseRequest();
                }
            }
        }
        return START_NOT_STICKY;
    }

    // Pause or resume audio depending on current playback state.
    private void processPauseResumeRequest() {
        if (binderSimple != null)
            binderSimple.pauseResumeStreaming();
        else if (binderExo != null)
            binderExo.pauseResumeStreaming();
    }

    /**
     * A playing stream is stopped rather than paused, a paused one resumes, and anything else
     * starts playback.
     */
    public void processPlayPauseRequest() {
        if (isPlaying()) {
            processStopRequest();
        } else if (isPaused()) {
            processPauseResumeRequest();
        } else {
            processPlayRequest();
        }
    }

    private boolean isPaused() {
        // Reports false when no binder exists, so the toggle then falls through to play.
        if (binderSimple != null)
            return binderSimple.isPaused;
        else if (binderExo != null)
            return binderExo.isPaused;

        return false;
    }

    private boolean isPlaying() {
        if (binderSimple != null)
            return binderSimple.isPlaying();
        else if (binderExo != null)
            return binderExo.isPlaying();

        return false;
    }

    private void updateNotification() {
        if (binderSimple != null)
            binderSimple.updateNotification();
        else if (binderExo != null)
            binderExo.updateNotification();
    }

    private void closeNotification() {
        if (binderSimple != null)
            binderSimple.hideNotification();
        else if (binderExo != null)
            binderExo.hideNotification();
    }
    public void processPreviousRequest() {
        if (binderSimple != null)
            binderSimple.previousStation();
        else if (binderExo != null)
            binderExo.previousStation();
    }
    public void processNextRequest() {
        if (binderSimple != null)
            binderSimple.nextStation();
        else if (binderExo != null)
            binderExo.nextStation();
    }
    @Override
    public void onDestroy() {
        // Both binders are cleaned if present, whereas commands go to only one of them.
        if (binderSimple != null)
            binderSimple.clean();
        if (binderExo != null)
            binderExo.clean();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A boolean EXO extra overrides the static audioLibrary choice. Each bind creates a new
        // binder of the chosen kind, replaces that field and initialises the binder with this
        // service before returning it.
        if (intent.getExtras() != null && intent.getExtras().containsKey("EXO")) {
            if (intent.getExtras().getBoolean("EXO")) {
                // ExoPlayer-backed binder
                binderExo = new StreamingServiceBinderExo(this);
                binderExo.onCreate(this);
                return binderExo;
            } else {
                // Simple player binder
                binderSimple = new StreamingServiceBinderSimple();
                binderSimple.onCreate(this);
                return  binderSimple;
            }
        }
        if (audioLibrary == AudioService.AudioLibrary.EXO) {
            // ExoPlayer-backed binder
            binderExo = new StreamingServiceBinderExo(this);
            binderExo.onCreate(this);
            return binderExo;
        } else {
            // Simple player binder
            binderSimple = new StreamingServiceBinderSimple();
            binderSimple.onCreate(this);
            return  binderSimple;
        }
    }
    public void processPlayRequest() {
        // With the Exo binder, a paused stream is resumed instead of restarted.
        if (binderSimple != null) {
            binderSimple.startStreaming();
        } else if (binderExo != null) {
            if (binderExo.isStreamingPaused()) {
                binderExo.pauseResumeStreaming();
            } else {
                binderExo.startStreaming();
            }
        }
    }
    public void processStopRequest() {
        if (binderSimple != null)
            binderSimple.stopStreaming();
        else if (binderExo != null)
            binderExo.stopStreaming();
    }
    public void processPauseRequest() {
        // Pause differs by binder: the simple binder stops streaming, while the Exo binder toggles
        // pause.
        if (binderSimple != null)
            binderSimple.stopStreaming();
        else if (binderExo != null)
            binderExo.pauseResumeStreaming();
    }
    public void processCloseRequest() {
        if (binderSimple != null)
            binderSimple.close();
        else if (binderExo != null)
            binderExo.close();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, playback stops and the notification is hidden, but the
        // service itself is not stopped here.
        if (binderSimple != null) {
            binderSimple.stopStreaming();
            binderSimple.hideNotification();
        } else if (binderExo != null) {
            binderExo.stopStreaming();
            binderExo.hideNotification();
        }
    }
}
