/*
 * Connects the app's audio player interface to a Google Cast session: it sets up the shared
 * CastContext, follows session lifecycle events and forwards play, pause, seek, stop and load
 * commands to the session's RemoteMediaClient. Media enters through cast(), which may first queue
 * a pre-roll item or resolve a .pls/.m3u playlist on a background thread. loadRemoteMedia() then
 * lets an optional UrlDecorationListener rewrite the URL before loadRemoteMediaPostDecoration()
 * issues the load on the main thread. Remote status callbacks feed updatePlayerStatus and
 * updateAndPostState, which send the state to the live listener, the on-demand listener and every
 * AudioEventListener, while a session_guid in the media's custom data shows when another sender
 * has taken over the receiver. initialise() must succeed before the other calls act,
 * startCastDiscovery() starts device scanning, and cleanUp() detaches the callbacks.
 */
package com.renvolia.framework.chromecast.V3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.chromecast.AimChromecastType;
import com.renvolia.framework.chromecast.ChromecastOnDemandListener;
import com.renvolia.framework.chromecast.GetStreamingUrl;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.notification.AimPlayerNotification;
import com.renvolia.framework.notification.AimPlayerNotificationProtocol;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.AudioServiceListener;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandInfoManager;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.PreRollListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.UrlDecoratedListener;
import com.renvolia.framework.player.UrlDecorationListener;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;
import com.renvolia.framework.utils.RemoteVolume;
import com.renvolia.framework.utils.ThreadUtils;
import com.renvolia.framework.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance(); it is both the Cast session listener and
 * the UrlDecoratedListener that receives decorated URLs back.
 */
public class AimChromecastV3 extends AimChromecast implements SessionManagerListener<CastSession>, AimChromecastService.AimChromecastServiceInterface, AimChromecastType, UrlDecoratedListener {
    private static final String TAG = AimChromecastV3.class.getSimpleName();
    /**
     * Created by the first getInstance() call and returned by every later call.
     */
    private static AimChromecastV3 instance;

    /**
     * Stays null when Play services are unavailable or getSharedInstance throws; disconnect() then
     * returns early and initialised stays false.
     */
    private CastContext castContext;
    /**
     * Last result of isRouteAvailable(MediaRouter), refreshed from the router callbacks and
     * returned by isRouteAvailable().
     */
    private boolean routeAvailable;
    /**
     * Set by onApplicationConnected and cleared by onApplicationDisconnected; isConnected() also
     * requires a non-null castSession.
     */
    private boolean connected;
    /**
     * Cached results of the last remote query, returned to callers that are not on the main thread
     * once the posted query has finished.
     */
    private boolean isPlaying;
    private boolean isPaused;
    private CastSession castSession;
    /**
     * Client of the current session, with mRemoteMediaCallback registered on it by
     * setRemoteClient; every playback command is sent through it.
     */
    private RemoteMediaClient remoteMediaClient;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter mMediaRouter;
    /**
     * Duration and position in milliseconds as reported by the RemoteMediaClient, written by
     * updatePlayerStatus and the update methods below and cast to int when returned.
     */
    private long streamDuration;
    private long streamPosition;
    /**
     * One main-looper handler per blocking getter, so a background caller can run its Cast query
     * on the main thread and wait on that handler's own finished flag.
     */
    private V3Handler onDemandPositionHandler = new V3Handler(Looper.getMainLooper());
    private V3Handler onDemandDurationHandler = new V3Handler(Looper.getMainLooper());
    private V3Handler isPlayingHandler = new V3Handler(Looper.getMainLooper());
    private V3Handler isPausedHandler = new V3Handler(Looper.getMainLooper());
    /**
     * Receives messages on the custom namespace; it is registered on each session in
     * onApplicationConnected.
     */
    private CastChannel castChannel = new CastChannel();
    /**
     * When set, every load is handed to decorateLiveUrl or decorateOnDemandUrl and only continues
     * once onLiveUrlDecorated or onOnDemandUrlDecorated is called.
     */
    public UrlDecorationListener urlDecorationListener = null;

    @Override
    public void setUrlDecorationListener(UrlDecorationListener urlDecorationListener) {
        this.urlDecorationListener = urlDecorationListener;
    }

    /**
     * Returns true only when the media's custom data holds a session_guid that differs from this
     * sender's sessionGuid. For example, a receiver reporting "b" while ours is "a" gives true; a
     * null MediaInfo, no custom data, no key or an equal guid gives false.
     */
    private boolean isMulticastSession(MediaInfo mediaInfo) {
        boolean multicast = false;
        if (mediaInfo != null) {
            JSONObject jsonObj = mediaInfo.getCustomData();
            if (jsonObj != null) {
                if (jsonObj.has("session_guid")) {
                    try {
                        String guid = jsonObj.getString("session_guid");
                        if (guid != null) {
                            if (!guid.equals(sessionGuid)) {
                                multicast = true;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        return multicast;
    }

    /**
     * Main-looper Handler with a completion flag; the flag is volatile so the waiting thread sees
     * the write made on the main thread.
     */
    private class V3Handler extends Handler {

        volatile boolean finished = false;

        public V3Handler(Looper looper) {
            super(looper);
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

    }

    /**
     * Refreshes the cached duration and position from the client, then hands the Cast player state
     * to the state-mapping overload; before a client exists it does nothing.
     */
    @Override
    protected void updatePlayerStatus() {

        if (remoteMediaClient == null) {
            // not initialised yet
            return;
        }

        streamDuration = remoteMediaClient.getStreamDuration();
        streamPosition = remoteMediaClient.getApproximateStreamPosition();

        updatePlayerStatus(remoteMediaClient.getPlayerState());

    }

    /**
     * A null state is ignored. Otherwise the notification is refreshed, live playback goes to
     * listener and on-demand playback to odListener, and each AudioEventListener receives an
     * AudioEvent tagged LIVE or ON_DEMAND that carries the bundle.
     */
    @Override
    public void updateAndPostState(StreamingApplication.PlayerState playerState, String data, Bundle bundle) {

        if (playerState == null) {
            return;
        }

        Log.d("Player state updated : " + playerState.name());

        updateNotification();

        if (listener != null) {
            if (isLive()) {
                listener.setState(playerState);
            }
        }

        if (odListener != null) {
            if (!isLive()) {
                odListener.setState(playerState);
            }
        }

        // Without audio event listeners there is nothing left to notify.
        if (Utils.isEmpty(listeners)) {
            // no listeners
            return;
        }

        for (AudioEventListener listener : listeners) {
            listener.audioEventReceived(new AudioEvent(this, playerState, isLive() ? AudioEvent.AudioType.LIVE : AudioEvent.AudioType.ON_DEMAND, bundle));
        }

    }


    /**
     * Returns 0 until a client exists, otherwise the Cast idle reason code of the current media.
     */
    @Override
    protected int getIdleReason() {
        if (remoteMediaClient == null) {
            // not initialised yet
            return 0;
        }
        return remoteMediaClient.getIdleReason();
    }

    public static AimChromecastV3 getInstance() {
        if (instance == null) {
            instance = new AimChromecastV3();
        }
        return instance;
    }

    /**
     * True only when Google Play services reports SUCCESS for this context.
     */
    public static boolean isAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public AimChromecastV3() {

    }

    /**
     * A null listener leaves everything untouched. Otherwise the context, the on-demand info
     * database and a fresh notification builder are set up before Cast, so they exist even when
     * Cast turns out to be unavailable and initialised ends up false.
     */
    @Override
    public void initialise(AudioServiceListener listener, final String receiverAppId, final Class serviceClass) {

        android.util.Log.d(TAG, "initialise()");

        if (listener == null) {
            return;
        }

        this.listener = listener;
        this.context = listener.getContext();
        infoManager = OnDemandInfoManager.getInstance(context);
        infoManager.openDb();
        notificationBuilder = new AimPlayerNotification.Builder();

        if (isAvailable(context)) {

            try {
                // getSharedInstance can throw, for example when the Cast options are not
                // configured; the exception leaves castContext null so initialisation stops below.
                castContext = CastContext.getSharedInstance(context);
                android.util.Log.d(TAG, "CastContext instantiated");
            } catch (Exception e) {
                castContext = null;
            }

        } else {
            castContext = null;
        }

        if (castContext == null) {
            initialised = false;
            return;
        } else {

            // A session may already be running, for example after the app is restarted, so it is
            // adopted before listening for changes; setRemoteClient ignores a null session.
            castSession = castContext.getSessionManager().getCurrentCastSession();
            castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);

            setRemoteClient(castSession);

            // Setup for media router (for use when showing cast devices)
            mMediaRouter = MediaRouter.getInstance(context);
            // A null receiver id falls back to the default media receiver, and the selector is
            // built from the same id so discovery only matches devices that can run that receiver.
            castContext.setReceiverApplicationId((receiverAppId == null) ? CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : receiverAppId);
            mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast((receiverAppId == null) ? CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : receiverAppId)).build();

            // Playback starts out as IDLE until the first remote status arrives.
            mPlaybackState = StreamingApplication.PlayerState.IDLE;

            Intent intent = null;
            // serviceClass, when given, replaces AimChromecastService as the service to start.
            if (serviceClass == null) {
                intent = new Intent(context, AimChromecastService.class);
            } else {
                intent = new Intent(context, serviceClass);
            }
            try {
                // The service is both started and bound, so it keeps running after unbinding.
                // startService throws IllegalStateException when the app may not start a service
                // from the background; that is logged, and initialisation still completes.
                context.startService(intent);
                context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            initialised = true;

        }


    }

    /**
     * Observers are notified on every call, not only when the availability flips; the field update
     * is the only part that depends on a change.
     */
    private void notifyRouteAvailabilityChangedIfNeeded(MediaRouter mediaRouter) {
        boolean routeAvailable = isRouteAvailable(mediaRouter);
        if (routeAvailable != this.routeAvailable) {
            this.routeAvailable = routeAvailable;
        }

        // java.util.Observable only delivers notifyObservers after setChanged, so each
        // notification below is preceded by it.
        setChanged();
        if (routeAvailable) {
            this.notifyObservers(ConnectionState.CAST_DEVICES_PRESENT);
        } else {
            this.notifyObservers(ConnectionState.NO_CAST_DEVICES_PRESENT);
        }

    }

    /**
     * Ignores the default (local) route and requires a route that matches the selector, so the
     * phone speaker never counts as an available cast device.
     */
    private boolean isRouteAvailable(MediaRouter mediaRouter) {
        return mediaRouter.isRouteAvailable(
                mMediaRouteSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE | MediaRouter.AVAILABILITY_FLAG_REQUIRE_MATCH);
    }

    @Override
    public boolean isInitialised() {
        return super.isInitialised();
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
    }

    /**
     * takingControl is raised after connecting so that a status update still showing another
     * sender's media does not trigger a hijack disconnect while this sender takes over.
     */
    @Override
    public void onSessionStarted(CastSession castSession, String s) {
        onApplicationConnected(castSession);
        takingControl = true;
    }

    /**
     * A failed start, a session that is ending and a failed resume all reset the connection state
     * in the same way.
     */
    @Override
    public void onSessionStartFailed(CastSession castSession, int i) {
        onApplicationDisconnected();
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        onApplicationDisconnected();
    }

    @Override
    public void onSessionResuming(CastSession castSession, String s) {
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        // Unlike onSessionStarted, a resumed session leaves takingControl unchanged.
        onApplicationConnected(castSession);
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
        onApplicationDisconnected();
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) {
        // A suspension only posts STOPPED; castSession and connected keep their values, so
        // commands still go out if the session comes back.
        updateAndPostState(StreamingApplication.PlayerState.STOPPED, null);
    }

    @Override
    public void onSessionEnded(CastSession castSession, int i) {

    }

    /**
     * A null session leaves the current client in place. Otherwise the callback is first removed
     * from the old client, so status updates are not delivered twice when a new session replaces
     * it.
     */
    private void setRemoteClient(CastSession castSession) {
        if (castSession == null) {
            return;
        }
        clearRemoteClient();
        remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(mRemoteMediaCallback);
        }
    }

    /**
     * Only removes the status callback; the client reference itself is kept.
     */
    private void clearRemoteClient() {
        if (remoteMediaClient == null)
            return;
        remoteMediaClient.unregisterCallback(mRemoteMediaCallback);
    }


    @Override
    public void addAudioEventListener(AudioEventListener listener) {
        // A listener that is already registered is not added a second time, so it gets each event
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeAudioEventListener(AudioEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    @Override
    public AimPlayerNotification.Builder getNotificationBuilder() {
        return super.getNotificationBuilder();
    }

    @Override
    public void setNotificationBuilder(AimPlayerNotification.Builder notificationBuilder) {
        super.setNotificationBuilder(notificationBuilder);
    }

    @Override
    public void initNotification(Class serviceClass, String channelLiveId, Object remoteViews, boolean isLandscape, boolean isForeGround) {
        super.initNotification(serviceClass, channelLiveId, remoteViews, isLandscape, isForeGround);
    }

    @Override
    public void initNotificationOnDemand(Class serviceClass, String channelLiveId, Object remoteViews, boolean isLandscape, boolean isForeGround) {
        super.initNotificationOnDemand(serviceClass, channelLiveId, remoteViews, isLandscape, isForeGround);
    }

    @Override
    public void initNotificationOnDemand(Class serviceClass, String channelLiveId, Object remoteViews) {
        super.initNotificationOnDemand(serviceClass, channelLiveId, remoteViews);
    }

    @Override
    public void hideNotification() {
        super.hideNotification();
    }

    @Override
    public void showNotification(String subtext) {
        super.showNotification(subtext);
    }

    @Override
    public void updateNotification(String imageUrl) {
        super.updateNotification(imageUrl);
    }

    @Override
    public void updateNotification(int res, Bitmap bitmap) {
        super.updateNotification(res, bitmap);
    }

    @Override
    public void updateNotification(int res, String text) {
        super.updateNotification(res, text);

    }

    @Override
    public void updateNotification(int res, Bitmap bitmap, String id, String text) {
        super.updateNotification(res, bitmap, id, text);
    }

    @Override
    public void updateNotification(int res, String bitmap, String id, String text) {
        super.updateNotification(res, bitmap, id, text);
    }

    @Override
    public void updateNotification(int res, Bitmap bitmap, String id, String text, String text2) {
        super.updateNotification(res, bitmap, id, text, text2);
    }

    @Override
    public void updateNotification() {
        super.updateNotification();
    }

    @Override
    public AimPlayerNotificationProtocol getNotification() {
        return super.getNotification();
    }

    /**
     * Records the session, then moves volume control to the cast device through
     * MediaSessionHandler. It uses the route remembered from onRouteSelected, or the router's
     * currently selected route when none was remembered; with neither, volume handling is left as
     * it is.
     */
    private void onApplicationConnected(CastSession castSession) {

        this.castSession = castSession;
        connected = true;

        // Use MediaSessionHandler to manage playback
        MediaRouter.RouteInfo routeInfo = this.selectedRoute;
        if (routeInfo == null && this.mMediaRouter != null) {
            routeInfo = this.mMediaRouter.getSelectedRoute();
        }
        if (routeInfo != null) {
            final MediaSessionHandler mediaSessionHandler = MediaSessionHandler.getInstance(MainApplication.getInstance());
            mediaSessionHandler.setPlaybackToRemote(new RemoteVolume(routeInfo));
        }

        setRemoteClient(castSession);

        // The custom channel is only registered when a namespace is set; an IOException is logged
        // and CONNECTED is still reported.
        if (namespace != null && !namespace.isEmpty()) {
            try {
                castSession.setMessageReceivedCallbacks(namespace, castChannel);
            } catch (IOException e) {
                android.util.Log.e(TAG, "Exception while creating channel", e);
            }
        }

        setChanged();
        notifyObservers(ConnectionState.CONNECTED);

    }

    private void onApplicationDisconnected() {

        // Clearing castSession makes hasMediaSession() false, which turns every playback command
        // and query into a no-op until the next connection.
        castSession = null;
        connected = false;

        // Use MediaSessionHandler to manage playback
        MediaSessionHandler.getInstance(MainApplication.getInstance()).setPlaybackToLocal();

        updateAndPostState(StreamingApplication.PlayerState.STOPPED, null);

        setChanged();
        notifyObservers(ConnectionState.DISCONNECTED);
    }


    private boolean hasMediaSession() {
        return castSession != null;
    }

    /**
     * Passes each raw receiver message to listeners as a METADATA state, with the text in the
     * bundle under "metadata_chromecast"; any exception thrown while posting is caught here.
     */
    class CastChannel implements Cast.MessageReceivedCallback {
        @Override
        public void onMessageReceived(CastDevice device, String namespace,
                                      String message) {
            android.util.Log.d(TAG, "onMessageReceived: " + message + " [" + namespace + "]");
            try {
                Bundle data = new Bundle();
                data.putString("metadata_chromecast", message);
                updateAndPostState(StreamingApplication.PlayerState.METADATA, "", data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Status updates from the receiver are checked for another sender's session_guid before the
     * cached player state is refreshed.
     */
    private RemoteMediaClient.Callback mRemoteMediaCallback = new RemoteMediaClient.Callback() {

        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();

            if (remoteMediaClient != null) {

                // iniator is null, so check for multi-cast by looking for different guids
                boolean hijack = isMulticastSession(remoteMediaClient.getMediaInfo());

                try {
                    // A foreign guid while not taking control posts CHROMECAST_HIJACK and ends the
                    // session. While taking control, takingControl keeps the hijack result: for
                    // example after a start, a status still showing guid "b" keeps it true, and
                    // the first status showing our guid "a" sets it false, so a later "b" counts
                    // as a hijack.
                    if (hijack && !takingControl) {
                        Log.d("CHROMECAST_HIJACK");
                        updateAndPostState(StreamingApplication.PlayerState.CHROMECAST_HIJACK, "");
                        disconnect();
                    } else if (takingControl) {
                        takingControl = hijack;

                    }
                } catch (Exception e) {
                    Log.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Runs for every status update; updatePlayerStatus itself returns early while no
            // client exists.
            updatePlayerStatus();
        }

        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
        }

        @Override
        public void onQueueStatusUpdated() {
            super.onQueueStatusUpdated();
        }

        @Override
        public void onPreloadStatusUpdated() {
            super.onPreloadStatusUpdated();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
        }

        @Override
        public void onAdBreakStatusUpdated() {
            super.onAdBreakStatusUpdated();
        }
    };

    @Override
    public boolean isRouteAvailable() {
        return routeAvailable;
    }

    /**
     * Does nothing until initialise() has set the context; afterwards the factory wires the button
     * to the shared CastContext.
     */
    @Override
    public void addMediaRouterButton(MediaRouteButton button) {

        if (context == null) {
            return;
        }

        CastButtonFactory.setUpMediaRouteButton(context, button);
    }


    @Override
    public void addMediaRouterButton(Menu menu, int id) {
        if (context == null) {
            return;
        }

        CastButtonFactory.setUpMediaRouteButton(context, menu, id);
    }


    /**
     * Registered by startCastDiscovery and removed in cleanUp.
     */
    private MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            // The selected route and its name are remembered for onApplicationConnected's volume
            // handling and for getSelectedCastRoutName.
            super.onRouteSelected(router, info);
            notifyRouteAvailabilityChangedIfNeeded(router);
            selectedRoutName = router.getSelectedRoute().getName();
            selectedRoute = router.getSelectedRoute();
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteAdded(router, info);
            // Adding the default route does not recompute availability, but DETECTED is still sent
            // for every added route.
            if (!router.getDefaultRoute().equals(info)) {
                notifyRouteAvailabilityChangedIfNeeded(router);
            }
            setChanged();
            notifyObservers(ConnectionState.DETECTED);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
            notifyRouteAvailabilityChangedIfNeeded(router);
            setChanged();
            notifyObservers(ConnectionState.DETECTED);
        }
    };

    /**
     * Starts an active scan with the selector built in initialise(); before a successful
     * initialise the router and selector are null and nothing happens.
     */
    @Override
    public void startCastDiscovery() {
        if (mMediaRouter != null && mMediaRouteSelector != null && mMediaRouterCallback != null) {
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }
    }

    @Override
    public void disconnect() {

        if (castContext == null) {
            return;
        }

        // Passing false ends the session on this sender without asking the receiver application to
        // stop.
        castContext.getSessionManager().endCurrentSession(false);
    }

    @Override
    public void setOnDemandListener(ChromecastOnDemandListener odListener) {
        super.setOnDemandListener(odListener);
    }

    @Override
    public ChromecastOnDemandListener getOnDemandListener() {
        return super.getOnDemandListener();
    }

    @Override
    public void cast(final MediaInfo mediaInfo, final boolean shouldStartPlayback, final int startPoint, final JSONObject customData) {

        // A CastRunnable from an earlier call is killed before this call starts its own load.
        if (castRunnable != null) {
            castRunnable.kill();
        }

        try {
            // Tagging the load with our sessionGuid lets isMulticastSession tell our own media
            // from another sender's; customData must not be null because this put is not guarded.
            customData.put("session_guid", sessionGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Pre-roll path: a one-item playlist is built from preRollUrl, copying title, subtitle and
        // first image from the requested media. preRollUrl is cleared so the pre-roll is used
        // once, and the requested media and its options are kept in the pending fields before
        // castOnDemand plays item 0.
        if (preRollUrl != null) {
            try {
                Log.d("preRollUrl: " + preRollUrl);
                playlist = new ArrayList<>();
                OnDemandItem preRollItem = new OnDemandItem();
                playlist.add(preRollItem);
                preRollItem.id = preRollUrl;
                MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                if (mediaMetadata != null) {
                    preRollItem.title = mediaMetadata.getString(MediaMetadata.KEY_TITLE);
                    preRollItem.description = mediaMetadata.getString(MediaMetadata.KEY_SUBTITLE);
                    List<WebImage> images = mediaMetadata.getImages();
                    if (images != null) {
                        if (images.size() > 0) {
                            preRollItem.imageUrl = mediaInfo.getMetadata().getImages().get(0).getUrl().toString();
                        }
                    }
                }
                preRollItem.lqUrl = preRollUrl;
                preRollItem.hqUrl = preRollUrl;
                // The pre-roll item is always described as MP3, whatever its URL points at.
                preRollItem.mimeType = "audio/mp3";
                preRollUrl = null;
                preRollPlaying = true;
                pendingMedia = mediaInfo;
                pendingCustomData = customData;
                pendingShouldStartPlayback = shouldStartPlayback;
                pendingStartPoint = startPoint;
                castOnDemand(true, 0, customData);
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // check for ".pls" or ".m3u" file types and handle accordingly
            if (mediaInfo.getContentType().equals("audio/x-scpls") || mediaInfo.getContentId().endsWith(".m3u") || mediaInfo.getContentId().endsWith(".pls")) {


                // Resolving the playlist and reading the stream's content type both do network
                // I/O, which Android does not allow on the main thread, so they run on a new
                // thread. Only the first stream URL is used; if the list is empty or the
                // connection fails, newMediaInfo stays null and loadRemoteMedia loads nothing.
                castRunnable = new CastRunnable() {
                    @Override
                    public void run() {
                        // get playlist stream urls from pls/m3u and update mediaInfo with the first one in the list
                        GetStreamingUrl getStreamingUrl = new GetStreamingUrl(((Context) listener).getApplicationContext());
                        LinkedList<String> streamUrls = getStreamingUrl.getStreamingUrl(mediaInfo.getContentId());
                        MediaInfo newMediaInfo = null;
                        if (!Utils.isEmpty(streamUrls)) {
                            String firstStreamUrl = streamUrls.get(0);
                            try {
                                // get the content type of stream in order to pass it to media info
                                String contentType = new URL(firstStreamUrl).openConnection().getContentType();
                                newMediaInfo = new MediaInfo.Builder(firstStreamUrl)
                                        .setContentType(contentType).setStreamType(mediaInfo.getStreamType())
                                        .setMetadata(mediaInfo.getMetadata()).setCustomData(mediaInfo.getCustomData()).build();

                                // Sets takingControl when the resolved media's custom data carries
                                // no foreign session_guid.
                                if (!isMulticastSession(newMediaInfo)) {
                                    takingControl = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // create new load options
                        MediaLoadOptions newLoadOptions = new MediaLoadOptions.Builder()
                                .setCustomData(customData)
                                .setPlayPosition(startPoint)
                                .setAutoplay(shouldStartPlayback)
                                .build();

                        // load remote media
                        loadRemoteMedia(newMediaInfo, newLoadOptions);

                    }
                };

                new Thread(castRunnable).start();

            } else {
                // create load options
                android.util.Log.d(TAG, "mediaInfo.getContentId(): " + mediaInfo.getContentId());
                // Plain stream: loaded directly with the same custom data, start position and
                // autoplay flag.
                MediaLoadOptions loadOptions = new MediaLoadOptions.Builder()
                        .setCustomData(customData)
                        .setPlayPosition(startPoint)
                        .setAutoplay(shouldStartPlayback)
                        .build();

                // load remote media
                loadRemoteMedia(mediaInfo, loadOptions);
            }
        }

    }

    @Override
    public void castOnDemand(boolean preRoll, int idx, JSONObject customData) {
        android.util.Log.d(TAG, "castOnDemand(" + preRoll + ")");
        super.castOnDemand(preRoll, idx, customData);
    }

    /**
     * Hold the load in progress while URL decoration runs asynchronously; a second load before the
     * decorated URL returns overwrites them, so the decorated URL is applied to the most recent
     * media.
     */
    private MediaInfo currentMediaInfo = null;
    private MediaLoadOptions currentOptions = null;

    /**
     * A null MediaInfo (an unresolved playlist) or a missing client ends the call before BUFFERING
     * is posted, so listeners only see BUFFERING for loads that are sent.
     */
    private void loadRemoteMedia(final MediaInfo mediaInfo, MediaLoadOptions options) {

        // nothing to load when the stream url could not be resolved
        if (mediaInfo == null) {
            return;
        }

        android.util.Log.d(TAG, "loadRemoteMedia(" + mediaInfo.getContentId() + ")");

        if (remoteMediaClient == null) {
            return;
        }

        updateAndPostState(StreamingApplication.PlayerState.BUFFERING, null);

        currentMediaInfo = mediaInfo;
        currentOptions = options;

        // Live and on-demand content use separate decoration calls; either may answer straight
        // away or later through the UrlDecoratedListener methods.
        if (urlDecorationListener != null) {
            if (isLive()) {
                urlDecorationListener.decorateLiveUrl(currentMediaInfo.getContentId(), this);
            } else {
                urlDecorationListener.decorateOnDemandUrl(currentMediaInfo.getContentId(), this);
            }
        } else {
            loadRemoteMediaPostDecoration(mediaInfo.getContentId());
        }

    }

    /**
     * Rebuilds the stored MediaInfo with the possibly decorated URL as its content id, keeping
     * content type, stream type, metadata and custom data, and loads it with the stored options.
     * If no load is stored, nothing is sent.
     */
    private void loadRemoteMediaPostDecoration(String url) {

        android.util.Log.d(TAG, "loadRemoteMediaPostDecoration()");

        if (remoteMediaClient == null) {
            return;
        }

        if (currentMediaInfo != null) {

            final MediaInfo decoratedMediaInfo = new MediaInfo.Builder(url).setContentType(currentMediaInfo.getContentType())
                    .setStreamType(currentMediaInfo.getStreamType())
                    .setMetadata(currentMediaInfo.getMetadata()).setCustomData(currentMediaInfo.getCustomData()).build();

            // The Cast framework requires RemoteMediaClient calls on the main thread, so calls
            // from other threads are posted to the main looper; the same pattern is used for
            // pause, play, stop and seek.
            if (!ThreadUtils.isMainThread()) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.load(decoratedMediaInfo, currentOptions);
                    }
                });
            } else {
                remoteMediaClient.load(decoratedMediaInfo, currentOptions);
            }
        }

    }

    @Override
    public void onLiveUrlDecorated(String decoratedUrl) {
        android.util.Log.d(TAG, "onLiveUrlDecorated(" + decoratedUrl + ")");
        loadRemoteMediaPostDecoration(decoratedUrl);
    }

    @Override
    public void onOnDemandUrlDecorated(String decoratedUrl) {
        android.util.Log.d(TAG, "onOnDemandUrlDecorated(" + decoratedUrl + ")");
        loadRemoteMediaPostDecoration(decoratedUrl);
    }

    /**
     * Toggles playback: pauses when the receiver reports playing, otherwise sends play, which also
     * resumes from a paused or idle state.
     */
    @Override
    public void pauseResumeOnDemand() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return;
        }

        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Does not check the client itself; its caller pauseResumeOnDemand has already ensured a
     * client and a session exist.
     */
    private void pause() {
        if (!ThreadUtils.isMainThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    remoteMediaClient.pause();
                }
            });
        } else {
            remoteMediaClient.pause();
        }
    }

    /**
     * Reports only that a session and a client exist, not whether the receiver has media loaded.
     */
    @Override
    public boolean isMediaLoaded() {
        return hasMediaSession() && remoteMediaClient != null;
    }

    @Override
    public boolean isLive() {
        return super.isLive();
    }

    @Override
    public void setSessionGuid(String guid) {
        super.setSessionGuid(guid);
    }

    @Override
    public String getSessionGuid() {
        return super.getSessionGuid();
    }

    @Override
    public String getSelectedCastRoutName() {
        return super.getSelectedCastRoutName();
    }

    @Override
    public void setPreRollListener(PreRollListener listener) {
        super.setPreRollListener(listener);
    }

    @Override
    public void setPreRollUrl(String url) {
        super.setPreRollUrl(url);
    }

    @Override
    public boolean isPreRollPlaying() {
        return super.isPreRollPlaying();
    }

    @Override
    public void stopPreRoll() {
        super.stopPreRoll();
    }

    @Override
    public boolean isConnected() {
        if (castSession == null) {
            return false;
        }
        return connected;
    }

    @Override
    public void stop() {

        // Nothing is sent when the receiver is neither playing nor paused; isStopped() can block a
        // background caller while it queries the main thread.
        if (remoteMediaClient == null || !hasMediaSession() || isStopped()) {
            return;
        }

        if (!ThreadUtils.isMainThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    remoteMediaClient.stop();
                }
            });
        } else {
            remoteMediaClient.stop();
        }
    }

    /**
     * On the main thread the client is queried directly. From any other thread the query is posted
     * to the main looper and this thread yields until the handler's flag is set, then returns the
     * cached value, so the caller waits for the main thread to run the post.
     */
    @Override
    public boolean isPlaying() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return false;
        }

        if (!ThreadUtils.isMainThread()) {
            isPlayingHandler.setFinished(false);
            isPlayingHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateIsPlaying();
                    isPlayingHandler.setFinished(true);

                }
            });
            while (!isPlayingHandler.isFinished()) {
                Thread.yield();
            }
        } else {
            return updateIsPlaying();
        }

        return isPlaying;
    }

    private boolean updateIsPlaying() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return false;
        }

        // Also updates the cached field that background callers of isPlaying() read.
        isPlaying = remoteMediaClient.isPlaying();

        return isPlaying;
    }

    /**
     * A receiver that is buffering or idle counts as stopped, because only playing and paused are
     * checked.
     */
    @Override
    public boolean isStopped() {
        return !isPlaying() && !isPaused();
    }

    @Override
    public int getOnDemandPlaylistIdx() {
        return super.getOnDemandPlaylistIdx();
    }

    @Override
    public OnDemandInfo getOnDemandInfo(String url) {
        return super.getOnDemandInfo(url);
    }

    @Override
    public void clearOnDemandInfo() {
        super.clearOnDemandInfo();
    }

    @Override
    public StreamingApplication.PlayerState getOnDemandState() {
        return super.getOnDemandState();
    }

    @Override
    public int getOnDemandDuration() {

        // Returns -1 without a session. On the main thread the client is read directly; other
        // threads wait for the posted read. Milliseconds are cast to int, so a one-hour stream
        // gives 3600000.
        if (!hasMediaSession()) {
            return -1;
        }

        if (!ThreadUtils.isMainThread()) {
            onDemandDurationHandler.setFinished(false);
            onDemandDurationHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateOnDemandDuration();
                    onDemandDurationHandler.setFinished(true);

                }
            });
            // Busy-waits with no yield; it relies on the volatile flag being set by the main
            // thread.
            while (!onDemandDurationHandler.isFinished()) {

            }
        } else {
            return updateOnDemandDuration();
        }

        return (int) streamDuration;
    }

    private int updateOnDemandDuration() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return -1;
        }

        streamDuration = remoteMediaClient.getStreamDuration();

        return (int) streamDuration;
    }

    /**
     * Without a session a main-thread caller gets -1 from updateOnDemandPosition, while a
     * background caller gets the cached streamPosition, which keeps its last value.
     */
    @Override
    public int getOnDemandPosition() {

        if (!ThreadUtils.isMainThread()) {
            onDemandPositionHandler.setFinished(false);
            onDemandPositionHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateOnDemandPosition();
                    onDemandPositionHandler.setFinished(true);

                }
            });
            while (!onDemandPositionHandler.isFinished()) {

            }
        } else {
            return updateOnDemandPosition();
        }

        return (int) streamPosition;
    }

    @Override
    public void setSelectedStream(String objectID, String title, String description, String imageUrl, String hqUrl, String lqUrl) {
        super.setSelectedStream(objectID, title, description, imageUrl, hqUrl, lqUrl);
    }

    @Override
    public void setSelectedStream(String title, String description, String hqUrl, String lqUrl) {
        super.setSelectedStream(title, description, hqUrl, lqUrl);
    }

    @Override
    public void setSelectedStream(String title, String hqUrl, String lqUrl) {
        super.setSelectedStream(title, hqUrl, lqUrl);
    }

    @Override
    public void setSelectedStream(OnDemandItem item) {
        super.setSelectedStream(item);
    }

    private int updateOnDemandPosition() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return -1;
        }

        // The Cast SDK's approximate position is extrapolated from the last receiver status.
        streamPosition = remoteMediaClient.getApproximateStreamPosition();

        return (int) streamPosition;
    }

    @Override
    public void setOnDemandPlaylistIdx(int idx) {
        super.setOnDemandPlaylistIdx(idx);
    }

    @Override
    public OnDemandItem getSelectedStream() {
        return super.getSelectedStream();
    }

    @Override
    public void updateOnDemandPlaylistIdx(int idx) {
        super.updateOnDemandPlaylistIdx(idx);
    }

    @Override
    public void setMediaButtonConfig(MediaButtonConfig notificationConfig) {
        super.setMediaButtonConfig(notificationConfig);
    }

    @Override
    public void setMediaButtonOnDemandConfig(MediaButtonConfig notificationConfig) {
        super.setMediaButtonOnDemandConfig(notificationConfig);
    }

    @Override
    public boolean isPaused() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return false;
        }

        if (!ThreadUtils.isMainThread()) {
            isPausedHandler.setFinished(false);
            isPausedHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateIsPaused();
                    isPausedHandler.setFinished(true);

                }
            });
            // Waits, like the other getters, for the main looper to run updateIsPaused.
            while (!isPausedHandler.isFinished()) {

            }
        } else {
            return updateIsPaused();
        }

        return isPaused;
    }

    private boolean updateIsPaused() {

        if (remoteMediaClient == null || !hasMediaSession()) {
            return false;
        }

        isPaused = remoteMediaClient.isPaused();

        return isPaused;
    }

    @Override
    public void play() {

        // Like the other commands, play is silently ignored without a client or an active session.
        if (remoteMediaClient == null || !hasMediaSession()) {
            return;
        }

        if (!ThreadUtils.isMainThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    remoteMediaClient.play();
                }
            });
        } else {
            remoteMediaClient.play();
        }
    }

    @Override
    public void next() {
        super.next();
    }

    @Override
    public void previous() {
        super.previous();
    }

    @Override
    public void next(int idx) {
        super.next(idx);
    }

    @Override
    public void previous(int idx) {
        super.previous(idx);
    }

    @Override
    public void seekTo(final int ms) {
        Log.d("seekTo(" + ms + ")");

        // The position in milliseconds is sent unchanged; no range check is made against the
        // stream duration.
        if (remoteMediaClient == null || !hasMediaSession()) {
            return;
        }

        if (!ThreadUtils.isMainThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    remoteMediaClient.seek(ms);

                }
            });
        } else {
            remoteMediaClient.seek(ms);
        }
    }

    @Override
    public void setForwardSeekDuration(int forwardDuration) {
        super.setForwardSeekDuration(forwardDuration);
    }

    @Override
    public void setRewindSeekDuration(int rewindDuration) {
        super.setRewindSeekDuration(rewindDuration);
    }

    @Override
    public void setSelectedStreamList(OnDemandItem[] onDemandMediaList, int idx, boolean initialPlay) {
        super.setSelectedStreamList(onDemandMediaList, idx, initialPlay);
    }

    @Override
    public void setSelectedStreamList(ArrayList<? super OnDemandItem> onDemandMediaList, int idx, boolean initialPlay) {
        super.setSelectedStreamList(onDemandMediaList, idx, initialPlay);
    }

    @Override
    public boolean isLivePlaying() {
        return super.isLivePlaying();
    }

    @Override
    public boolean isOnDemandPlaying() {
        return super.isOnDemandPlaying();
    }

    @Override
    public void rewind() {
        super.rewind();
    }

    @Override
    public void forward() {
        super.forward();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Removes the remote status callback and stops route discovery, then marks the instance
     * uninitialised so initialise() has to run again.
     */
    @Override
    public void cleanUp() {
        clearRemoteClient();
        if (mMediaRouter != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        initialised = false;
    }

}
