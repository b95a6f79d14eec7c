package com.renvolia.framework.chromecast;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renvolia.framework.chromecast.V3.AimChromecastV3;

/**
 * Started and bound by the cast backend while it is initialised. It hosts the cast notification
 * and turns the notification's and media buttons' "<package>.action.X" intents into cast controls.
 */
public class AimChromecastService extends Service {

    /**
     * The controls the service's actions need from the cast backend.
     */
    public interface AimChromecastServiceInterface {

        void play();

        void stop();

        void pauseResumeOnDemand();

        void next();

        void previous();

        boolean isPlaying();

        boolean isLive();
    }

    public class ChromecastBinder extends Binder {

        public AimChromecastService getService() {
            return AimChromecastService.this;
        }
    }

    private final IBinder binder = new ChromecastBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        AimChromecastServiceInterface chromecast = AimChromecastV3.getInstance();

        // Actions are namespaced with this class's package, as StreamingIntentReceiver and the
        // notification build them.
        String action = intent.getAction();
        String prefix = getClass().getPackage().getName();
        if (action.equals(prefix + ".action.PLAY")) {
            chromecast.play();
        } else if (action.equals(prefix + ".action.STOP")) {
            chromecast.stop();
        } else if (action.equals(prefix + ".action.PLAY_PAUSE")) {
            // A live stream is stopped or started, an on-demand item is paused or resumed.
            if (!chromecast.isLive()) {
                chromecast.pauseResumeOnDemand();
            } else if (chromecast.isPlaying()) {
                chromecast.stop();
            } else {
                chromecast.play();
            }
        } else if (action.equals(prefix + ".action.PAUSE_ONDEMAND")) {
            chromecast.pauseResumeOnDemand();
        } else if (action.equals(prefix + ".action.NEXT")) {
            chromecast.next();
        } else if (action.equals(prefix + ".action.PREVIOUS")) {
            chromecast.previous();
        }
        return START_NOT_STICKY;
    }
}
