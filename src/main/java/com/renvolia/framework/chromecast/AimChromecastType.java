package com.renvolia.framework.chromecast;

import android.os.Bundle;
import android.view.Menu;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.AudioServiceListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.UrlDecorationListener;

import org.json.JSONObject;

/**
 * What a cast backend does itself: the session, the route, the remote player and the events.
 * AimChromecast builds the playlist, pre-roll, notification and on-demand handling on top of it.
 */
public interface AimChromecastType {

    void initialise(AudioServiceListener listener, String receiverAppId, Class serviceClass);

    void updateAndPostState(StreamingApplication.PlayerState playerState, String data, Bundle bundle);

    void addAudioEventListener(AudioEventListener listener);

    void removeAudioEventListener(AudioEventListener listener);

    boolean isRouteAvailable();

    void addMediaRouterButton(MediaRouteButton button);

    void addMediaRouterButton(Menu menu, int id);

    void startCastDiscovery();

    boolean isConnected();

    void disconnect();

    void setUrlDecorationListener(UrlDecorationListener urlDecorationListener);

    /**
     * Loads the media on the receiver. customData is stamped with the session guid and must not be
     * null.
     */
    void cast(MediaInfo mediaInfo, boolean shouldStartPlayback, int startPoint, JSONObject customData);

    boolean isMediaLoaded();

    void play();

    void pauseResumeOnDemand();

    void stop();

    void seekTo(int ms);

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    int getOnDemandDuration();

    int getOnDemandPosition();

    void cleanUp();
}
