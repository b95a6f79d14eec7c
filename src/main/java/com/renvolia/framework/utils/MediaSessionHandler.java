/*
 * Keeps one media session for the whole app and acts as its callback, turning media buttons and
 * transport controls into calls on the application object. getInstance creates the single instance
 * on first use. The constructor builds the session, binds a controller to its token and registers
 * itself as the callback. The public play, pause, stop and skip methods go through that
 * controller, so they reach the overrides below while this object is still the session callback.
 * Each handler reads the application's on-demand and streaming state to pick which player gets the
 * command.
 */
package com.renvolia.framework.utils;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/* Handles the media session for simple player  */
@SuppressWarnings("deprecation")
public class MediaSessionHandler extends MediaSessionCompat.Callback {

    /**
     * Instance
     **/
    private static MediaSessionHandler instance;
    /**
     * Held weakly, so once the application object is collected getContext returns null and every
     * handle method returns early.
     */
    private final WeakReference<MainApplication> contextWr;

    private MediaSessionCompat mSession;
    /**
     * Stays null if the controller constructor throws in initMediaSessions, and then play, pause,
     * stop and both skip methods do nothing.
     */
    private MediaControllerCompat mController;

    private List<MediaSessionCompat.Callback> callbacks;

    private MediaSessionHandler(MainApplication context) {
        this.callbacks = new ArrayList<>();
        contextWr = new WeakReference<>(context);
        initMediaSessions();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static MediaSessionHandler getInstance(MainApplication context) {
        if (instance == null) {
            instance = new MediaSessionHandler(context);
        }
        return instance;
    }

    private MainApplication getContext() {
        return contextWr.get();
    }

    private void initMediaSessions() {
        mSession = new MediaSessionCompat(getContext(), "simple player session");
        // Both flags let the session receive hardware media buttons and transport-control
        // commands, which arrive in the overrides below.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Bundle extras = new Bundle();
        // These extras ask car media interfaces to keep the skip-next and skip-previous slots
        // reserved even when the playback state does not offer those actions.
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        mSession.setExtras(extras);

        try {
            mController = new MediaControllerCompat(getContext(), mSession.getSessionToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Registered last, so commands reach this object only once the session and controller
        // exist; setMediaSessionCallback can later replace it.
        mSession.setCallback(this);
    }

    public void setActive() {
        if(mSession == null) return;
        if (!mSession.isActive()) {
            mSession.setActive(true);
        }
    }

    public void setInactive() {
        if(mSession == null) return;

        mSession.setActive(false);
    }

    /**
     * state must not be null, because its toString is logged before the session is touched;
     * failures inside the session update are printed and swallowed.
     */
    public void setPlaybackState(PlaybackStateCompat state) {
        if(mSession == null) return;

        Log.d("setPlaybackState : " + state.toString());

        try{
            mSession.setPlaybackState(state);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        if(mSession == null) return;

        mSession.setMetadata(metadata);
    }

    /**
     * The command arrives in onPlay when this object is the session callback; pause, stop and the
     * skip methods below work the same way.
     */
    public void play() {
        if(mController == null) return;

        mController.getTransportControls().play();
    }

    public void pause() {
        if(mController == null) return;

        mController.getTransportControls().pause();
    }

    public void stop() {
        if(mController == null) return;

        mController.getTransportControls().stop();
    }


    public void skipToPrevious() {
        if(mController == null) return;

        mController.getTransportControls().skipToPrevious();
    }

    public void skipToNext() {
        if(mController == null) return;

        mController.getTransportControls().skipToNext();
    }


    /* Media Controls */

    @Override
    public void onPlay() {
        super.onPlay();

        android.util.Log.d("MediaPlayerService", "onPlay");
        handlePlay(getContext());
    }

    private void handlePlay(MainApplication mainApplication) {
        if (mainApplication == null) return;

        // A paused on-demand item is resumed first; streaming starts only when neither on-demand
        // nor streaming is playing, so play while something already plays does nothing.
        if (mainApplication.isOnDemandPaused()) {
            mainApplication.pauseResumeOnDemand();
        } else if (!(mainApplication.isOnDemandPlaying() || mainApplication.isPlaying())) {
            mainApplication.startStreaming();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        android.util.Log.d("MediaPlayerService", "onPause");
        handleOnPause(getContext());
    }

    private void handleOnPause(MainApplication mainApplication) {
        if (mainApplication == null) return;

        // On-demand playback is paused through its toggle, while a playing stream is stopped
        // rather than paused.
        if (mainApplication.isOnDemandPlaying()) {
            mainApplication.pauseResumeOnDemand();
        } else if (!mainApplication.isOnDemandPaused() && mainApplication.isPlaying()) {
            mainApplication.stopStreaming();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        android.util.Log.d("MediaPlayerService", "onStop");
        handleOnStop(getContext());
    }

    private void handleOnStop(MainApplication mainApplication) {
        if (mainApplication == null) return;
        // Unlike pause, a playing on-demand item is stopped outright, and a paused one is left as
        // it is.
        if (mainApplication.isOnDemandPlaying()) {
            mainApplication.stopOnDemand();
        } else if (!mainApplication.isOnDemandPaused() && mainApplication.isPlaying()) {
            mainApplication.stopStreaming();
        }
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        handleSkipNext(getContext());
    }

    private void handleSkipNext(MainApplication mainApplication) {
        if (mainApplication == null) return;

        // A playing or paused on-demand item takes the skip; otherwise it goes to the streaming
        // service only while a stream plays. A missing binder or service drops the request without
        // notice.
        if (mainApplication.isOnDemandPlaying() || mainApplication.isOnDemandPaused()) {
            if (mainApplication.onDemandServiceBinder != null) {
                OnDemandService onDemandService = (OnDemandService) mainApplication.onDemandServiceBinder.getOnDemandService();
                if (onDemandService != null)
                    onDemandService.processNextRequest();
            }
        } else if (!mainApplication.isOnDemandPaused() && mainApplication.isPlaying()) {
            if (mainApplication.streamingServiceBinder != null) {
                StreamingService streamingService = (StreamingService) mainApplication.streamingServiceBinder.getStreamingService();
                if (streamingService != null)
                    streamingService.processNextRequest();
            }
        }
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        handleSkipPrevious(getContext());
    }

    private void handleSkipPrevious(MainApplication mainApplication) {
        if (mainApplication == null) return;

        // Uses the same state checks as handleSkipNext, sending the previous-item request to the
        // chosen service.
        if (mainApplication.isOnDemandPlaying() || mainApplication.isOnDemandPaused()) {
            if (mainApplication.onDemandServiceBinder != null) {
                OnDemandService onDemandService = (OnDemandService) mainApplication.onDemandServiceBinder.getOnDemandService();
                if (onDemandService != null)
                    onDemandService.processPreviousRequest();
            }

        } else if (!mainApplication.isOnDemandPaused() && mainApplication.isPlaying()) {
            if (mainApplication.streamingServiceBinder != null) {
                StreamingService streamingService = (StreamingService) mainApplication.streamingServiceBinder.getStreamingService();
                if (streamingService != null)
                    streamingService.processPreviousRequest();
            }
        }
    }

    /* Get / Set */

    public void setQueue(ArrayList<MediaSessionCompat.QueueItem> mediaQueue) {
        if(mSession == null)return;

        mSession.setQueue(mediaQueue);
    }

    /**
     * Returns the session's own controller, not the mController field.
     */
    public MediaControllerCompat getController() {
        if(mSession == null)return null;

        return mSession.getController();
    }

    /**
     * Replaces this handler as the session callback, so the overrides here stop receiving
     * commands.
     */
    public void setMediaSessionCallback(MediaSessionCompat.Callback cb) {
        if(mSession == null)return ;

        mSession.setCallback(cb);
    }

    public MediaSessionCompat.Token getSessionToken() {
        if(mSession == null)return null;

        return mSession.getSessionToken();
    }

    /**
     * Volume keys and the system volume UI then go to provider instead of a local stream;
     * setPlaybackToLocal returns them to the music stream.
     */
    public void setPlaybackToRemote(VolumeProviderCompat provider) {
        if(mSession == null)return;

        mSession.setPlaybackToRemote(provider);
    }

    public void setPlaybackToLocal(){
        if(mSession == null)return;

        mSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
    }
}
