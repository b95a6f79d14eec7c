package com.renvolia.framework.chromecast;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.chromecast.V3.AimChromecastV3;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.notification.AimPlayerNotification;
import com.renvolia.framework.notification.AimPlayerNotificationProtocol;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.AudioServiceListener;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandInfoManager;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.PreRollListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Shared base of the cast backend. It keeps what is selected (a live stream or an on-demand
 * playlist), the pre-roll played before a cast, saved on-demand positions, the cast notification
 * and the listeners, and turns the remote player's status into PlayerStates. The backend
 * (AimChromecastV3, the one instance getInstance() returns) runs the session and the remote
 * player. Observers are told the ConnectionState.
 */
public abstract class AimChromecast extends Observable implements AimChromecastType {

    /**
     * What observers are told: routes found, whether a cast device is present, and the session
     * connecting or going away.
     */
    public enum ConnectionState {
        DETECTED, CAST_DEVICES_PRESENT, NO_CAST_DEVICES_PRESENT, CONNECTED, DISCONNECTED
    }

    /**
     * A background cast task that can be told to stop. kill() only raises the flag; the task
     * itself has to read it.
     */
    public abstract static class CastRunnable implements Runnable {

        protected volatile boolean killed = false;

        public void kill() {
            killed = true;
        }
    }

    private static final int NOTIFICATION_ID = 12345679;
    private static final int DEFAULT_SEEK_DURATION_MS = 30 * 1000;

    protected Context context;
    protected AudioServiceListener listener;
    protected ChromecastOnDemandListener odListener;
    protected final List<AudioEventListener> listeners = new CopyOnWriteArrayList<>();
    protected boolean initialised = false;
    protected OnDemandInfoManager infoManager;

    // cast session
    protected String namespace;
    protected String sessionGuid;
    protected boolean takingControl = false;
    protected MediaRouter.RouteInfo selectedRoute;
    protected String selectedRoutName;
    protected StreamingApplication.PlayerState mPlaybackState = StreamingApplication.PlayerState.IDLE;
    protected CastRunnable castRunnable;

    // pre-roll, and the cast it holds back
    protected String preRollUrl;
    protected boolean preRollPlaying = false;
    protected MediaInfo pendingMedia;
    protected JSONObject pendingCustomData;
    protected boolean pendingShouldStartPlayback;
    protected int pendingStartPoint;
    private PreRollListener preRollListener;

    // selection
    protected List<OnDemandItem> playlist;
    private int playlistIdx = 0;
    private OnDemandItem selectedStream;
    private boolean live = true;
    private int forwardSeekDuration = DEFAULT_SEEK_DURATION_MS;
    private int rewindSeekDuration = DEFAULT_SEEK_DURATION_MS;

    // notification
    protected AimPlayerNotification.Builder notificationBuilder;
    private AimPlayerNotification liveNotification;
    private AimPlayerNotification onDemandNotification;
    private AimChromecastService chromecastService;
    private MediaButtonConfig mediaButtonConfig;
    private MediaButtonConfig mediaButtonOnDemandConfig;
    private int notificationIcon;
    private Bitmap notificationImage;
    private String notificationTitle;
    private String notificationText;
    private String notificationSubText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Binding keeps the cast service running; once connected it hosts the foreground
     * notification.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chromecastService = ((AimChromecastService.ChromecastBinder) service).getService();
            if (liveNotification != null) {
                liveNotification.setService(chromecastService);
            }
            if (onDemandNotification != null) {
                onDemandNotification.setService(chromecastService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chromecastService = null;
            if (liveNotification != null) {
                liveNotification.setService(null);
            }
            if (onDemandNotification != null) {
                onDemandNotification.setService(null);
            }
        }
    };

    public static AimChromecast getInstance() {
        return AimChromecastV3.getInstance();
    }

    public boolean isInitialised() {
        return initialised;
    }

    public void setOnDemandListener(ChromecastOnDemandListener odListener) {
        this.odListener = odListener;
    }

    public ChromecastOnDemandListener getOnDemandListener() {
        return odListener;
    }

    public void setSessionGuid(String guid) {
        this.sessionGuid = guid;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public String getSelectedCastRoutName() {
        return selectedRoutName;
    }

    // ---------------------------------------------------------------------------------------------
    // Remote player status
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads the remote player's state and passes it to updatePlayerStatus(int).
     */
    protected abstract void updatePlayerStatus();

    /**
     * The remote player's MediaStatus idle reason.
     */
    protected abstract int getIdleReason();

    /**
     * Turns a MediaStatus player state into a PlayerState and posts it when it changed. An item
     * that finished or failed during the pre-roll starts the cast held back for it; an on-demand
     * item that finished moves on to the next one. While an on-demand item plays or is paused, its
     * position is saved on every status update.
     */
    protected void updatePlayerStatus(int playerState) {
        StreamingApplication.PlayerState state;
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                state = StreamingApplication.PlayerState.PLAYING;
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                state = StreamingApplication.PlayerState.PAUSED;
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = StreamingApplication.PlayerState.BUFFERING;
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                int idleReason = getIdleReason();
                if (preRollPlaying && (idleReason == MediaStatus.IDLE_REASON_FINISHED || idleReason == MediaStatus.IDLE_REASON_ERROR)) {
                    endPreRoll();
                    return;
                }
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED && !isLive() && playlistIdx + 1 < playlist.size()) {
                    next();
                    return;
                }
                state = (idleReason == MediaStatus.IDLE_REASON_ERROR) ? StreamingApplication.PlayerState.ERROR : StreamingApplication.PlayerState.STOPPED;
                break;
            default:
                // unknown: nothing to report
                return;
        }

        if (!isLive() && !preRollPlaying && (state == StreamingApplication.PlayerState.PLAYING || state == StreamingApplication.PlayerState.PAUSED)) {
            infoManager.updateOnDemandInfo(getOnDemandId(playlist.get(playlistIdx)), getOnDemandPosition(), getOnDemandDuration());
        }

        // The remote player reports every change, seeks included, so an unchanged state is not
        // posted again.
        if (state != mPlaybackState) {
            updateAndPostState(state, null);
        }
    }

    /**
     * Records the state as the current playback state, then posts it without a bundle.
     */
    public void updateAndPostState(StreamingApplication.PlayerState playerState, String data) {
        mPlaybackState = playerState;
        updateAndPostState(playerState, data, null);
    }

    public StreamingApplication.PlayerState getOnDemandState() {
        return mPlaybackState;
    }

    // ---------------------------------------------------------------------------------------------
    // Selection: a live stream or an on-demand playlist
    // ---------------------------------------------------------------------------------------------

    public boolean isLive() {
        return live;
    }

    public boolean isLivePlaying() {
        return isLive() && isPlaying();
    }

    public boolean isOnDemandPlaying() {
        return !isLive() && isPlaying();
    }

    public void setSelectedStream(String objectID, String title, String description, String imageUrl, String hqUrl, String lqUrl) {
        OnDemandItem item = new OnDemandItem(title, description, hqUrl, lqUrl, imageUrl, null);
        item.id = objectID;
        setSelectedStream(item);
    }

    public void setSelectedStream(String title, String description, String hqUrl, String lqUrl) {
        setSelectedStream(null, title, description, null, hqUrl, lqUrl);
    }

    public void setSelectedStream(String title, String hqUrl, String lqUrl) {
        setSelectedStream(null, title, null, null, hqUrl, lqUrl);
    }

    /**
     * Selects the live stream; the notification shows its title and description.
     */
    public void setSelectedStream(OnDemandItem item) {
        selectedStream = item;
        live = true;
        notificationTitle = item.title;
        notificationText = item.description;
    }

    public OnDemandItem getSelectedStream() {
        return selectedStream;
    }

    public void setSelectedStreamList(OnDemandItem[] onDemandMediaList, int idx, boolean initialPlay) {
        setSelectedStreamList(new ArrayList<>(Arrays.asList(onDemandMediaList)), idx, initialPlay);
    }

    /**
     * Selects an on-demand playlist at idx, and casts that item when initialPlay is set.
     */
    public void setSelectedStreamList(ArrayList<? super OnDemandItem> onDemandMediaList, int idx, boolean initialPlay) {
        playlist = new ArrayList<>();
        for (Object item : onDemandMediaList) {
            playlist.add((OnDemandItem) item);
        }
        playlistIdx = idx;
        live = false;
        if (initialPlay) {
            castOnDemand(false, idx, getCustomData(playlist.get(idx)));
        }
    }

    public int getOnDemandPlaylistIdx() {
        return playlistIdx;
    }

    public void setOnDemandPlaylistIdx(int idx) {
        playlistIdx = idx;
    }

    /**
     * Moves to idx and tells the on-demand listener.
     */
    public void updateOnDemandPlaylistIdx(int idx) {
        playlistIdx = idx;
        if (odListener != null) {
            odListener.setPlaylistIdx(idx);
        }
    }

    /**
     * Casts the playlist item at idx: its Chromecast URL (the high-quality URL when it has none),
     * mime type, title, description and image, with customData as the media's custom data too, so
     * the session guid stamped on it comes back in status updates. A pre-roll starts at 0; any
     * other item becomes the current one and resumes from its saved position.
     */
    public void castOnDemand(boolean preRoll, int idx, JSONObject customData) {
        OnDemandItem item = playlist.get(idx);

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, item.title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, item.description);
        if (item.imageUrl != null) {
            metadata.addImage(new WebImage(Uri.parse(item.imageUrl)));
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(item.remoteUrlForChromecast != null ? item.remoteUrlForChromecast : item.hqUrl)
                .setContentType(item.mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build();

        int startPoint = 0;
        if (!preRoll) {
            updateOnDemandPlaylistIdx(idx);
            notificationTitle = item.title;
            notificationText = item.description;
            OnDemandInfo info = getOnDemandInfo(getOnDemandId(item));
            if (info != null) {
                startPoint = info.position;
            }
        }

        cast(mediaInfo, true, startPoint, customData);
    }

    /**
     * On demand, casts the item after the current one; live, moves the application to the next
     * station.
     */
    public void next() {
        next(playlistIdx);
    }

    public void previous() {
        previous(playlistIdx);
    }

    /**
     * Casts the item after idx, if there is one. Live, the application moves to the next station.
     */
    public void next(int idx) {
        if (isLive()) {
            MainApplication.getInstance().nextStation();
            return;
        }
        if (idx + 1 < playlist.size()) {
            updateAndPostState(StreamingApplication.PlayerState.NEXT, null);
            castOnDemand(false, idx + 1, getCustomData(playlist.get(idx + 1)));
        }
    }

    /**
     * Casts the item before idx, if there is one. Live, the application moves to the previous
     * station.
     */
    public void previous(int idx) {
        if (isLive()) {
            MainApplication.getInstance().previousStation();
            return;
        }
        if (idx > 0) {
            castOnDemand(false, idx - 1, getCustomData(playlist.get(idx - 1)));
        }
    }

    public void setForwardSeekDuration(int forwardDuration) {
        forwardSeekDuration = forwardDuration;
    }

    public void setRewindSeekDuration(int rewindDuration) {
        rewindSeekDuration = rewindDuration;
    }

    /**
     * Seeks forward by the forward seek duration, not past the end when the duration is known.
     */
    public void forward() {
        int duration = getOnDemandDuration();
        int position = getOnDemandPosition() + forwardSeekDuration;
        seekTo(duration > 0 ? Math.min(position, duration) : position);
    }

    public void rewind() {
        seekTo(Math.max(getOnDemandPosition() - rewindSeekDuration, 0));
    }

    /**
     * Stops the remote player, hides the notification and posts CLOSE.
     */
    public void close() {
        stop();
        hideNotification();
        updateAndPostState(StreamingApplication.PlayerState.CLOSE, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Saved on-demand positions
    // ---------------------------------------------------------------------------------------------

    public OnDemandInfo getOnDemandInfo(String url) {
        return infoManager.getOnDemandInfo(url);
    }

    public void clearOnDemandInfo() {
        infoManager.reset();
    }

    // Positions are kept by item id, or by the high-quality URL when the item has no id.
    private String getOnDemandId(OnDemandItem item) {
        return item.id != null ? item.id : item.hqUrl;
    }

    private JSONObject getCustomData(OnDemandItem item) {
        return item.chromecastCustomData != null ? item.chromecastCustomData : new JSONObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Pre-roll: cast first, then the cast it held back
    // ---------------------------------------------------------------------------------------------

    public void setPreRollListener(PreRollListener listener) {
        this.preRollListener = listener;
    }

    /**
     * The next cast() plays this URL first.
     */
    public void setPreRollUrl(String url) {
        this.preRollUrl = url;
    }

    public boolean isPreRollPlaying() {
        return preRollPlaying;
    }

    /**
     * Stops a playing pre-roll and drops the cast it held back.
     */
    public void stopPreRoll() {
        if (!preRollPlaying) {
            return;
        }
        preRollPlaying = false;
        pendingMedia = null;
        pendingCustomData = null;
        stop();
    }

    private void endPreRoll() {
        preRollPlaying = false;
        if (preRollListener != null) {
            preRollListener.setProgressPercent(100);
        }
        MediaInfo mediaInfo = pendingMedia;
        JSONObject customData = pendingCustomData;
        pendingMedia = null;
        pendingCustomData = null;
        cast(mediaInfo, pendingShouldStartPlayback, pendingStartPoint, customData);
    }

    // ---------------------------------------------------------------------------------------------
    // Notification
    // ---------------------------------------------------------------------------------------------

    public AimPlayerNotification.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    /**
     * The builder used by the next initNotification or initNotificationOnDemand.
     */
    public void setNotificationBuilder(AimPlayerNotification.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    /**
     * Builds the notification shown while live content is selected. serviceClass receives its
     * buttons' actions.
     */
    public void initNotification(Class serviceClass, String channelLiveId, Object remoteViews, boolean isLandscape, boolean isForeGround) {
        liveNotification = buildNotification(serviceClass, channelLiveId, remoteViews, isLandscape, isForeGround, false);
    }

    /**
     * Builds the notification shown while on-demand content is selected.
     */
    public void initNotificationOnDemand(Class serviceClass, String channelLiveId, Object remoteViews, boolean isLandscape, boolean isForeGround) {
        onDemandNotification = buildNotification(serviceClass, channelLiveId, remoteViews, isLandscape, isForeGround, true);
    }

    /**
     * A square-art foreground notification.
     */
    public void initNotificationOnDemand(Class serviceClass, String channelLiveId, Object remoteViews) {
        initNotificationOnDemand(serviceClass, channelLiveId, remoteViews, false, true);
    }

    private AimPlayerNotification buildNotification(Class serviceClass, String channelId, Object remoteViews, boolean isLandscape, boolean isForeGround, boolean onDemand) {
        AimPlayerNotification notification = notificationBuilder.setContext(context).setServiceClass(serviceClass)
                .setChannelId(channelId).setRemoteViews(remoteViews).setLandscape(isLandscape).setForeground(isForeGround).build();
        notification.setOnDemand(onDemand);
        notification.setService(chromecastService);
        return notification;
    }

    /**
     * The notification of the content selected now, live or on demand; null until it is built.
     */
    public AimPlayerNotificationProtocol getNotification() {
        return isLive() ? liveNotification : onDemandNotification;
    }

    public void setMediaButtonConfig(MediaButtonConfig notificationConfig) {
        this.mediaButtonConfig = notificationConfig;
    }

    public void setMediaButtonOnDemandConfig(MediaButtonConfig notificationConfig) {
        this.mediaButtonOnDemandConfig = notificationConfig;
    }

    /**
     * Shows the notification with subtext as its third line.
     */
    public void showNotification(String subtext) {
        notificationSubText = subtext;
        AimPlayerNotificationProtocol notification = getNotification();
        if (notification == null) {
            return;
        }
        postNotification(notification);
    }

    public void hideNotification() {
        AimPlayerNotificationProtocol notification = getNotification();
        if (notification == null) {
            return;
        }
        notification.cancel(NOTIFICATION_ID);
    }

    /**
     * Refreshes the notification with the current state; a notification that is not showing stays
     * hidden.
     */
    public void updateNotification() {
        AimPlayerNotificationProtocol notification = getNotification();
        if (notification == null || !notification.isShowing()) {
            return;
        }
        postNotification(notification);
    }

    /**
     * Fetches the image off the main thread, then shows it as the notification's art.
     */
    public void updateNotification(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream is = new URL(imageUrl).openStream()) {
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    Log.e("Exception: " + e.getMessage());
                }
                final Bitmap image = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationImage = image;
                        updateNotification();
                    }
                });
            }
        }).start();
    }

    public void updateNotification(int res, Bitmap bitmap) {
        notificationIcon = res;
        notificationImage = bitmap;
        updateNotification();
    }

    public void updateNotification(int res, String text) {
        notificationIcon = res;
        notificationText = text;
        updateNotification();
    }

    /**
     * res is the small icon, id the first line and text the second.
     */
    public void updateNotification(int res, Bitmap bitmap, String id, String text) {
        notificationIcon = res;
        notificationImage = bitmap;
        notificationTitle = id;
        notificationText = text;
        updateNotification();
    }

    /**
     * As above, with the art fetched from the URL bitmap.
     */
    public void updateNotification(int res, String bitmap, String id, String text) {
        notificationIcon = res;
        notificationTitle = id;
        notificationText = text;
        updateNotification(bitmap);
    }

    /**
     * As above, with text2 as the third line.
     */
    public void updateNotification(int res, Bitmap bitmap, String id, String text, String text2) {
        notificationIcon = res;
        notificationImage = bitmap;
        notificationTitle = id;
        notificationText = text;
        notificationSubText = text2;
        updateNotification();
    }

    // The play state comes from the last posted state, so this never waits on the remote player.
    private void postNotification(AimPlayerNotificationProtocol notification) {
        notification.setMediaButtons(isLive() ? mediaButtonConfig : mediaButtonOnDemandConfig);
        notification.updateNotification(NOTIFICATION_ID, notificationIcon, notificationImage, notificationTitle,
                notificationTitle, notificationText, notificationSubText,
                mPlaybackState == StreamingApplication.PlayerState.PLAYING, mPlaybackState == StreamingApplication.PlayerState.PAUSED);
    }
}
