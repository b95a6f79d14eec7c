package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The OldListeningManager stores and provides access to on-demand audible items (the app's continue listening podcasts).
 * Singleton class
 */
public class OldListeningManager extends Observable implements AudioEventListener {
    // Debug
    private final static String TAG = "OldListeningManager";

    // Singleton instance
    private static OldListeningManager instance;

    // The app
    protected ListenMainApplication app;

    /**
     * Remembered on PLAYING so STOPPED can find the episode that was playing even if playlistIdx
     * has since moved.
     */
    private int lastPlayedPlaylistIdx = 0;

    private OldListeningManager() {
        super();
        app = ListenMainApplication.getInstance();
    }

    public static OldListeningManager getInstance() {
        // Create new instance if doesn't already exist
        if (instance == null)
            instance = new OldListeningManager();

        // Return instance
        return instance;
    }

    public void init() {
        // Add audio event listener
        app.addAudioEventListener(this);
    }

    /*
     * Add/delete methods
    * */

    public void addAudible(AudibleOnDemandItem audible) {
        // Observers are notified only when the most recent entry changes, so repeated progress
        // events for the same episode do not refresh lists.
        boolean hasChanged = true;
        ArrayList<AudibleOnDemandItem> audibles = app.userInfoManager.getAudibles("continue_listening");
        if (audibles == null || audibles.size() == 0) {
            // No saved items
            hasChanged = true;
        }
        else {
            // Has saved item(s) - check to see if the first one is the same episode
            AudibleOnDemandItem a0 = audibles.get(0);
            if (!a0.equals(audible)) {
                // Episode is different
                hasChanged = true;
            }
            else {
                // Episode is same - no need to notify observers
                hasChanged = false;
            }
        }

        // Remove previous entry (with same id)
        app.userInfoManager.deleteAudible(audible.id, "continue_listening");

        // Add the audible again
        app.userInfoManager.addAudible(audible, "continue_listening");

        if (hasChanged) {
            // Notify observers that listening items have changed
            setChanged();
            notifyObservers();
        }
    }

    public void deleteAudible(String idAudible) {
        // Observers are notified only when something was actually removed.
        if (app.userInfoManager.containsAudible(idAudible, "continue_listening")) {
            // Remove the audible
            app.userInfoManager.deleteAudible(idAudible, "continue_listening");

            // Notify observers that listening items have changed
            setChanged();
            notifyObservers();
        }
    }

    /*
     * Getter methods
    * */

    public boolean containsAudibles() {
        return app.userInfoManager.containsAudibles("continue_listening");
    }

    public int countAudibles() {
        return app.userInfoManager.countAudibles("continue_listening");
    }

    public ArrayList<AudibleOnDemandItem> getAudibles() {
        return app.userInfoManager.getAudibles("continue_listening");
    }

    public ArrayList<AudibleOnDemandItem> getAudibles(int noOfItems) {
        return app.userInfoManager.getAudibles("continue_listening", noOfItems);
    }

    public AudibleOnDemandItem getAudible(String idAudible) {
        return app.userInfoManager.getAudible(idAudible, "continue_listening");
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Any exception, such as an out-of-range playlist index, is swallowed so audio event
        // delivery continues.
        try {
            if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
                switch (audioEvent.state) {
                    case PLAYING:
                        // Restart the episode if near its end, otherwise resume from the saved position
                        AudibleOnDemandItem ondItem = app.playlist.get(app.playlistIdx);
                        OnDemandInfo onDemandInfo = app.getOnDemandInfo(ondItem.id);

                        lastPlayedPlaylistIdx = app.playlistIdx;

                        if (onDemandInfo != null) {
                            // 15 seconds in milliseconds; within this of the end playback restarts
                            // from 0, and a saved position is resumed only if it is at least this
                            // far from the end.
                            final int threshold = 15000;

                            if (app.getOnDemandPosition() + threshold >= onDemandInfo.duration) {
                                app.seekOnDemand(0);
                            }

                            else if (app.getOnDemandPosition() == 0 && onDemandInfo.position > 0 && onDemandInfo.position + threshold <= onDemandInfo.duration) {
                                app.seekOnDemand(onDemandInfo.position);
                            }
                        }
                        break;

                    case STOPPED:
                        AudibleOnDemandItem ondItem1 = app.playlist.get(lastPlayedPlaylistIdx);
                        OnDemandInfo onDemandInfo1 = app.getOnDemandInfo(ondItem1.id);
                        if (onDemandInfo1 != null && (onDemandInfo1.duration - onDemandInfo1.position) < 10000) { // 10 seconds away from end so mark as complete
                            // Position is set equal to duration so the episode reads as fully
                            // played.
                            app.onDemandServiceBinder.infoManager.updateOnDemandInfo(ondItem1.id, onDemandInfo1.duration, onDemandInfo1.duration);
                        }
                        break;

                    case PROGRESS:
                        if (audioEvent.data != null) {
                            AudibleOnDemandItem ondItem2 = app.playlist.get(app.playlistIdx);
                            int progressMs = audioEvent.data.getInt("progressMs");
                            int durationMs = audioEvent.data.getInt("durationMs");

                            // Update continue listening store
                            if (progressMs > 30000) {
                                if (durationMs - progressMs < 10000) { // 10 seconds away from end so mark as complete
                                    // Delete audible
                                    deleteAudible(ondItem2.id);
                                }
                                else {
                                    // Audible got played past 30 seconds - create new audible or modify existing one
                                    addAudible(ondItem2);
                                }


                            }
                        }
                        break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
