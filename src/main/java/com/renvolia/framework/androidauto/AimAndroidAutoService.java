package com.renvolia.framework.androidauto;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import com.renvolia.framework.androidauto.tts.TextToSpeechManager;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceMonitor;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the media browser service that car head units connect to. It serves the browse tree the
 * subclass builds in getChildren, holding requests back until the app is initialised or a list has
 * loaded, turns the car's play, pause, skip, play-from-id and search requests into playback through
 * MainApplication, and keeps the session's playback state and now-playing metadata in step with
 * the player.
 *
 * @param <T> the app's live station
 * @param <U> the app's on-demand item
 */
public abstract class AimAndroidAutoService<T, U extends OnDemandItem> extends MediaBrowserServiceCompat implements Observer {

    private static final long PLAYBACK_ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

    /**
     * Where initialiseFramework loads the framework config from; set by the subclass before it
     * runs.
     */
    protected String configUrl;
    protected int configResId;

    /**
     * The queue being played and the category media id it was built for. Never null; its list is
     * null until a queue is first set.
     */
    protected QueueHelper.QueueWrapper nowPlayingQueue = new QueueHelper.QueueWrapper();
    protected int mCurrentIndexOnQueue;
    /**
     * The metadata behind the current queue, by the media id of each queue item.
     */
    protected HashMap<String, MediaMetadataCompat> mCurrentList;

    /**
     * Browse requests that could not be answered yet: the parent id and its detached result. The
     * car adds to it on the main thread and feeds that finish loading drain it on theirs.
     */
    private final List<Pair<String, Result<List<MediaBrowserCompat.MediaItem>>>> pendingOperations = new ArrayList<>();
    private boolean initialising = false;
    private StreamingServiceMonitor monitor;

    private final MainApplication.FrameworkInitialisedListener frameworkInitialisedListener = new MainApplication.FrameworkInitialisedListener() {
        @Override
        public void onFrameworkInitialised(MainApplication.InitStatus status, Object data) {
            if (status == MainApplication.InitStatus.STATUS_INITIALISED) {
                initialiseApp();
            } else {
                // The waiting lists are answered empty so the head unit stops waiting; the next
                // browse starts initialisation again.
                initialising = false;
                synchronized (pendingOperations) {
                    for (Pair<String, Result<List<MediaBrowserCompat.MediaItem>>> operation : pendingOperations) {
                        operation.second.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
                    }
                    pendingOperations.clear();
                }
            }
        }
    };

    /**
     * Set on the shared session while this service lives. Transport controls go to
     * MediaSessionHandler as they do without a car; play-from-id and search come here.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            getMediaSessionHandler().onPlay();
        }

        @Override
        public void onPause() {
            getMediaSessionHandler().onPause();
        }

        @Override
        public void onStop() {
            getMediaSessionHandler().onStop();
        }

        @Override
        public void onSkipToNext() {
            getMediaSessionHandler().onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            getMediaSessionHandler().onSkipToPrevious();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            playFromMediaId(mediaId, extras);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            search(query, extras);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MediaSessionHandler sessionHandler = getMediaSessionHandler();
        setSessionToken(sessionHandler.getSessionToken());
        sessionHandler.setMediaSessionCallback(mediaSessionCallback);

        monitor = new StreamingServiceMonitor(MainApplication.getInstance());
        monitor.addObserver(this);
        monitor.startMonitor();
    }

    @Override
    public void onDestroy() {
        // The observer goes first, so the STOPPED the monitor sends as it ends does not arrive here.
        monitor.deleteObserver(this);
        monitor.stopMonitor();
        // The session's transport controls go back to the handler itself.
        MediaSessionHandler sessionHandler = getMediaSessionHandler();
        sessionHandler.setMediaSessionCallback(sessionHandler);
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(MediaIDHelper.MEDIA_ID_ROOT, null);
    }

    /**
     * Until the app is initialised every request waits, and the first one starts initialisation.
     * After that a list is sent at once unless getChildren says it is still loading; then it waits
     * for executePendingOperations.
     */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        if (!isAppInitialised()) {
            result.detach();
            addPendingOperation(parentId, result);
            if (!initialising) {
                initialising = true;
                if (MainApplication.getInstance().frameworkInitialised)
                    initialiseApp();
                else
                    initialiseFramework();
            }
            return;
        }

        Pair<Boolean, List<MediaBrowserCompat.MediaItem>> children = getChildren(parentId);
        if (children.first) {
            result.detach();
            addPendingOperation(parentId, result);
        } else {
            result.sendResult(children.second);
            onPageView(parentId);
        }
    }

    /**
     * Sets the framework up through MainApplication from configUrl and configResId, then the app.
     * Subclasses set the two fields and call this.
     */
    protected void initialiseFramework() {
        MainApplication app = MainApplication.getInstance();
        app.setConfigLocation(configUrl, configResId);
        app.initFramework(frameworkInitialisedListener, false);
    }

    /**
     * True once the app's own data is loaded and browse requests can be answered.
     */
    public abstract boolean isAppInitialised();

    /**
     * Starts loading the app's own data once the framework is initialised. The subclass calls
     * appInitialised when it is done.
     */
    protected abstract void initialiseApp();

    /**
     * Called by the subclass when its data has loaded. The first time, before anything is queued,
     * the queue is preloaded; then every waiting browse request is tried again.
     */
    protected void appInitialised() {
        initialising = false;
        if (nowPlayingQueue.getPlayingQueue() == null)
            preLoadQueue(new ArrayList<MediaSessionCompat.QueueItem>(), null);
        executePendingOperations();
    }

    /**
     * Sends every waiting list that getChildren can now give; those still loading keep waiting.
     */
    protected void executePendingOperations() {
        List<Pair<String, Result<List<MediaBrowserCompat.MediaItem>>>> operations;
        synchronized (pendingOperations) {
            operations = new ArrayList<>(pendingOperations);
            pendingOperations.clear();
        }
        for (Pair<String, Result<List<MediaBrowserCompat.MediaItem>>> operation : operations) {
            Pair<Boolean, List<MediaBrowserCompat.MediaItem>> children = getChildren(operation.first);
            if (children.first) {
                addPendingOperation(operation.first, operation.second);
            } else {
                operation.second.sendResult(children.second);
                onPageView(operation.first);
            }
        }
    }

    private void addPendingOperation(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        synchronized (pendingOperations) {
            pendingOperations.add(new Pair<>(parentId, result));
        }
    }

    /**
     * Makes mediaItems the queue, registered under mediaID, before anything has been played, so
     * the car has something to show and play. The base queues what it is given, which is empty;
     * subclasses fill it.
     */
    public void preLoadQueue(ArrayList<MediaSessionCompat.QueueItem> mediaItems, String mediaID) {
        nowPlayingQueue.setPlayingQueue(mediaItems);
        nowPlayingQueue.setMediaId(mediaID);
        mCurrentIndexOnQueue = 0;
        getMediaSessionHandler().setQueue(mediaItems);
    }

    /**
     * The children of a browse node: true first while they are still loading (the request then
     * waits), and the items.
     */
    protected abstract Pair<Boolean, List<MediaBrowserCompat.MediaItem>> getChildren(String mediaID);

    /**
     * A list was shown to the user; subclasses report the page.
     */
    protected void onPageView(String mediaId) {
    }

    /**
     * Plays a playable item chosen in the car. Its id is "category/|itemId|type"; the item is
     * looked up as "itemId|type" in the current queue and played from there. Subclasses that build
     * the queue from the category override this.
     */
    protected void playFromMediaId(String mediaId, Bundle extras) {
        String itemId = MediaIDHelper.extractMusicIDFromMediaID(mediaId);
        String musicType = MediaIDHelper.extractMusicTypeFromMediaID(mediaId);
        ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();
        if (queue != null && !queue.isEmpty()) {
            getMediaSessionHandler().setQueue(queue);
            mCurrentIndexOnQueue = QueueHelper.getMusicIndexOnQueue(queue, itemId + "|" + musicType);
            playRequestFromQueue(itemId, nowPlayingQueue, musicType);
        }
    }

    /**
     * Plays the item mediaId of the queue; type is MetaDataHelper.MUSIC_TYPE_LIVE or
     * MUSIC_TYPE_OD.
     */
    protected abstract void playRequestFromQueue(String mediaId, QueueHelper.QueueWrapper queue, String type);

    /**
     * Starts the live stream. The subclass has already set it up in MainApplication (initStream)
     * for content.
     */
    protected void handlePlayLiveRequest(T content) {
        MainApplication app = MainApplication.getInstance();
        getMediaSessionHandler().setActive();
        app.startStreaming();
        // The monitor stops itself after a player error, so each new play starts it again. The
        // metadata follows from it once the stream plays.
        monitor.startMonitor();
    }

    /**
     * Plays item on demand from getOnDemandStartPosition.
     */
    protected void handlePlayODRequest(U item) {
        MainApplication app = MainApplication.getInstance();
        int startPosition = getOnDemandStartPosition(item);
        List<OnDemandItem> playlist = new ArrayList<>();
        playlist.add(item);
        getMediaSessionHandler().setActive();
        app.startOnDemand(playlist, 0);
        // The binder keeps a position given before the item is prepared. On the very first play
        // the service is still binding and there is no binder yet, so the item starts at 0.
        if (app.onDemandServiceBinder != null)
            app.onDemandServiceBinder.seekTo(startPosition);
        monitor.startMonitor();
    }

    /**
     * Where on-demand play starts, in ms: the beginning unless a subclass says otherwise.
     */
    protected int getOnDemandStartPosition(U item) {
        return 0;
    }

    /**
     * Voice search from the car; query may be empty.
     */
    protected abstract void search(String query, Bundle extras);

    /**
     * Says text aloud through the car, in the device's language.
     */
    protected void speak(final String text) {
        TextToSpeechManager.getInstance().init(getContext(), new TextToSpeechManager.TextToSpeechManagerInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                    TextToSpeechManager.getInstance().speak(text, true);
            }
        }, Locale.getDefault());
    }

    /**
     * Title and subtitle of the live stream now playing, or null.
     */
    protected abstract Pair<String, String> getNowPlayingText();

    /**
     * Title and subtitle of the on-demand item now playing, or null.
     */
    protected abstract Pair<String, String> getODNowPlaying();

    protected abstract String getNowPlayingImage();

    protected abstract String getODNowPlayingImage();

    /**
     * The metadata of the queue item with this media id.
     */
    protected MediaMetadataCompat getCurrentContentMetaData(String mediaId) {
        return mCurrentList.get(mediaId);
    }

    /**
     * What the car shows as now playing: the on-demand text and image while an on-demand item is
     * loaded (with its duration), the live ones otherwise, under the current queue item's media id.
     */
    protected MediaMetadataCompat getCurrentMetadata() {
        MainApplication app = MainApplication.getInstance();
        boolean onDemand = app.isOnDemandPlaying() || app.isOnDemandPaused();
        Pair<String, String> text = onDemand ? getODNowPlaying() : getNowPlayingText();
        String image = onDemand ? getODNowPlayingImage() : getNowPlayingImage();
        long duration = onDemand ? app.onDemandServiceBinder.getDuration() : 0;

        String mediaId = null;
        ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();
        if (QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, queue))
            mediaId = queue.get(mCurrentIndexOnQueue).getDescription().getMediaId();

        return MetaDataHelper.createNowPlayingMediaMetaData(mediaId, text != null ? text.second : null, duration, image,
                text != null ? text.first : null);
    }

    protected void updateMetadata(MediaMetadataCompat metadata) {
        getMediaSessionHandler().setMetadata(metadata);
    }

    /**
     * Lets subclasses add custom actions to each playback state before it is set.
     */
    public void addCustomActions(PlaybackStateCompat.Builder playbackStateBuilder) {
    }

    /**
     * Player changes from the monitor: a new state sets the session's playback state (and, on
     * playing, the metadata); new stream metadata refreshes the now-playing metadata. Subclasses
     * call this first and then handle the feeds they observe.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable != monitor)
            return;

        if (data instanceof StreamingApplication.PlayerState) {
            StreamingApplication.PlayerState playerState = (StreamingApplication.PlayerState) data;
            int state;
            switch (playerState) {
                case PLAYING:
                    state = PlaybackStateCompat.STATE_PLAYING;
                    break;
                case BUFFERING:
                    state = PlaybackStateCompat.STATE_BUFFERING;
                    break;
                case PAUSED:
                    state = PlaybackStateCompat.STATE_PAUSED;
                    break;
                case IDLE:
                case STOPPED:
                case ERROR:
                case CLOSE:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    // progress, metadata and the other events leave the state as it is
                    return;
            }
            updatePlaybackState(state);
            if (state == PlaybackStateCompat.STATE_PLAYING)
                updateMetadata(getCurrentMetadata());
        } else if (data instanceof String) {
            updateMetadata(getCurrentMetadata());
        }
    }

    private void updatePlaybackState(int state) {
        MainApplication app = MainApplication.getInstance();
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(PLAYBACK_ACTIONS)
                .setState(state, app.getOnDemandPosition(), state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f);
        addCustomActions(builder);
        getMediaSessionHandler().setPlaybackState(builder.build());
    }

    /**
     * The context text is spoken with.
     */
    public Context getContext() {
        return this;
    }

    private MediaSessionHandler getMediaSessionHandler() {
        return MediaSessionHandler.getInstance(MainApplication.getInstance());
    }
}
