package com.renvolia.framework.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renvolia.framework.chromecast.V3.AimChromecastV3;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfoManager;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.MediaSessionHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AimChromecastTest {

    private static final String APP_ID = "A1B2C3D4";

    private MainApplication app;
    private AimChromecast chromecast;
    private HttpServer server;
    private final List<AudioEvent> events = new CopyOnWriteArrayList<>();
    private final List<Object> connectionStates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        clearSingletons();

        app = (MainApplication) RuntimeEnvironment.getApplication();
        // bindService hands over the cast service's own binder.
        AimChromecastService service = Robolectric.setupService(AimChromecastService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AimChromecastService.class), service.onBind(null));

        chromecast = AimChromecast.getInstance();
        chromecast.initialise(app, APP_ID, null);
        chromecast.addAudioEventListener(events::add);
        chromecast.addObserver((observable, data) -> connectionStates.add(data));
        shadowOf(Looper.getMainLooper()).idle();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        OnDemandInfoManager.getInstance(app).closeDb();
        clearSingletons();
    }

    /**
     * The cast singletons outlive a test in the sandbox, so each test starts from new ones and
     * leaves none behind.
     */
    private static void clearSingletons() throws Exception {
        clearStatic(AimChromecastV3.class, "instance");
        clearStatic(MediaRouter.class, "instance");
        clearStatic(CastContext.class, "sharedInstance");
        clearStatic(OnDemandInfoManager.class, "instance");
        clearStatic(MediaSessionHandler.class, "instance");
    }

    // ---------------------------------------------------------------------------------------------
    // The cast job: a live stream from a .pls to the selected route
    // ---------------------------------------------------------------------------------------------

    @Test
    public void castsALiveStreamResolvedFromAPlsToTheSelectedRouteUntilDisconnected() throws Exception {
        String stream = serve("/live.aac", "audio/aac", "");
        String pls = serve("/live.pls", "audio/x-scpls", "[playlist]\nFile1=" + stream + "\nTitle1=Live\nNumberOfEntries=1\n");
        assertTrue(chromecast.isInitialised());

        connect();
        assertTrue(chromecast.isConnected());
        assertEquals(AimChromecast.ConnectionState.CONNECTED, last(connectionStates));

        chromecast.setSessionGuid("guid-mine");
        chromecast.setSelectedStream("Radio One", "Live", pls, pls);
        JSONObject customData = new JSONObject();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, "Radio One");
        castAndSettle(new MediaInfo.Builder(pls).setContentType("audio/x-scpls").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(metadata).setCustomData(customData).build(), customData);

        MediaInfo loaded = remoteClient().getMediaInfo();
        assertEquals(stream, loaded.getContentId());
        assertEquals("audio/aac", loaded.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, loaded.getStreamType());
        assertEquals("Radio One", loaded.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("guid-mine", loaded.getCustomData().getString("session_guid"));

        assertEquals(Arrays.asList(PlayerState.BUFFERING, PlayerState.PLAYING), states());
        assertEquals(AudioEvent.AudioType.LIVE, events.get(1).type);
        assertEquals(PlayerState.PLAYING, app.getPlayerState());
        assertTrue(chromecast.isPlaying());
        assertTrue(chromecast.isLivePlaying());

        chromecast.disconnect();
        assertFalse(chromecast.isConnected());
        assertNull(castSession());
        assertEquals(PlayerState.STOPPED, last(events).state);
        assertEquals(PlayerState.STOPPED, app.getPlayerState());
        assertEquals(AimChromecast.ConnectionState.DISCONNECTED, last(connectionStates));
    }

    // ---------------------------------------------------------------------------------------------
    // What it rests on: a session only on a cast route, a playlist that resolves, the session guid
    // ---------------------------------------------------------------------------------------------

    @Test
    public void withoutACastRouteThereIsNoSessionAndACastLoadsNothing() throws Exception {
        assertFalse(chromecast.isConnected());

        // A route that cannot run the receiver starts no session either.
        MediaRouter.getInstance(app).addRoute("Speaker", 10, "android.media.intent.category.LIVE_AUDIO").select();
        assertFalse(chromecast.isConnected());
        assertNull(castSession());

        JSONObject customData = new JSONObject();
        castAndSettle(new MediaInfo.Builder(serve("/show.mp3", "audio/mpeg", "")).setContentType("audio/mpeg").build(), customData);
        assertTrue(events.isEmpty());
        assertFalse(chromecast.isPlaying());
    }

    @Test
    public void aPlaylistThatCannotBeReadLoadsNothing() throws Exception {
        connect();
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.pls";
        JSONObject customData = new JSONObject();
        castAndSettle(new MediaInfo.Builder(missing).setContentType("audio/x-scpls").setCustomData(customData).build(), customData);

        assertNull(remoteClient().getMediaInfo());
        assertTrue(events.isEmpty());
        assertTrue(chromecast.isConnected());
    }

    @Test
    public void anotherSendersMediaOnTheDeviceEndsTheSession() throws Exception {
        connect();
        chromecast.setSessionGuid("guid-mine");
        JSONObject customData = new JSONObject();
        castAndSettle(new MediaInfo.Builder(serve("/live.mp3", "audio/mpeg", "")).setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setCustomData(customData).build(), customData);
        // Our own media carries our guid: no takeover.
        assertTrue(chromecast.isConnected());
        assertEquals(PlayerState.PLAYING, last(events).state);

        remoteClient().load(new MediaInfo.Builder("http://other.example/live.mp3")
                .setCustomData(new JSONObject().put("session_guid", "guid-theirs")).build(), null);

        assertFalse(chromecast.isConnected());
        List<PlayerState> states = states();
        int hijack = states.indexOf(PlayerState.CHROMECAST_HIJACK);
        assertTrue(hijack > 0);
        assertEquals(PlayerState.STOPPED, states.get(hijack + 1));
        assertEquals(AimChromecast.ConnectionState.DISCONNECTED, last(connectionStates));
    }

    @Test
    public void aPreRollIsCastFirstAndTheMediaIsHeldBack() throws Exception {
        connect();
        String preRoll = serve("/preroll.mp3", "audio/mpeg", "");
        chromecast.setPreRollUrl(preRoll);
        JSONObject customData = new JSONObject();
        MediaInfo live = new MediaInfo.Builder(serve("/live.mp3", "audio/mpeg", "")).setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setCustomData(customData).build();
        castAndSettle(live, customData);

        assertEquals(preRoll, remoteClient().getMediaInfo().getContentId());
        assertEquals("audio/mp3", remoteClient().getMediaInfo().getContentType());
        assertTrue(chromecast.isPreRollPlaying());
        assertEquals(live, chromecast.pendingMedia);

        // Stopping the pre-roll drops the media it held back.
        chromecast.stopPreRoll();
        assertFalse(chromecast.isPreRollPlaying());
        assertNull(chromecast.pendingMedia);
        assertEquals(PlayerState.STOPPED, last(events).state);
    }

    // ---------------------------------------------------------------------------------------------
    // On demand and the service's actions
    // ---------------------------------------------------------------------------------------------

    @Test
    public void anOnDemandPlaylistIsCastItemByItemToTheOnDemandListenerAndResumes() throws Exception {
        connect();
        List<Object> onDemand = new CopyOnWriteArrayList<>();
        chromecast.setOnDemandListener(new ChromecastOnDemandListener() {
            @Override
            public void setState(PlayerState state) {
                onDemand.add(state);
            }

            @Override
            public void setPlaylistIdx(int idx) {
                onDemand.add(idx);
            }
        });
        OnDemandItem first = new OnDemandItem("Monday", "The show", serve("/monday.mp3", "audio/mpeg", ""), "http://img.example/m.png", "audio/mpeg");
        first.id = "monday";
        OnDemandItem second = new OnDemandItem("Tuesday", "The show", serve("/tuesday.mp3", "audio/mpeg", ""), null, "audio/mpeg");
        second.id = "tuesday";

        settle(() -> chromecast.setSelectedStreamList(new OnDemandItem[] {first, second}, 0, true));
        MediaInfo loaded = remoteClient().getMediaInfo();
        assertEquals(first.hqUrl, loaded.getContentId());
        assertEquals("Monday", loaded.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("http://img.example/m.png", loaded.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(Arrays.asList(0, PlayerState.BUFFERING, PlayerState.PLAYING), onDemand);
        assertEquals(AudioEvent.AudioType.ON_DEMAND, last(events).type);
        // The live listener hears nothing while on-demand content is selected.
        assertEquals(PlayerState.IDLE, app.getPlayerState());
        assertTrue(chromecast.isOnDemandPlaying());

        // A seek reports PLAYING again, which is not posted twice; the position is saved.
        settle(() -> chromecast.seekTo(5000));
        assertEquals(2, events.size());
        assertEquals(5000, chromecast.getOnDemandInfo("monday").position);

        settle(() -> chromecast.next());
        assertEquals(second.hqUrl, remoteClient().getMediaInfo().getContentId());
        assertEquals(1, chromecast.getOnDemandPlaylistIdx());
        assertEquals(Arrays.asList(PlayerState.NEXT, PlayerState.BUFFERING, PlayerState.PLAYING), states().subList(2, 5));

        // Back to the first item, from where it was left.
        settle(() -> chromecast.previous());
        assertEquals(first.hqUrl, remoteClient().getMediaInfo().getContentId());
        assertEquals(5000, chromecast.getOnDemandPosition());
        assertEquals(0, chromecast.getOnDemandPlaylistIdx());
    }

    @Test
    public void theServiceTurnsStopAndPlayActionsIntoCastControls() throws Exception {
        connect();
        JSONObject customData = new JSONObject();
        castAndSettle(new MediaInfo.Builder(serve("/live.mp3", "audio/mpeg", "")).setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setCustomData(customData).build(), customData);

        startService(".action.STOP");
        assertFalse(chromecast.isPlaying());
        assertEquals(PlayerState.STOPPED, last(events).state);

        startService(".action.PLAY_PAUSE");
        assertTrue(chromecast.isPlaying());
        assertEquals(PlayerState.PLAYING, last(events).state);
    }

    @Test
    public void theNotificationShowsTheStreamAndItsButtonGoesToTheCastService() throws Exception {
        connect();
        String live = serve("/live.mp3", "audio/mpeg", "");
        chromecast.setSelectedStream("Radio One", "Live", live, live);
        chromecast.initNotification(AimChromecastService.class, "cast", null, false, false);
        chromecast.updateNotification(android.R.drawable.ic_media_play, (Bitmap) null);
        chromecast.showNotification("Kitchen");
        JSONObject customData = new JSONObject();
        castAndSettle(new MediaInfo.Builder(live).setContentType("audio/mpeg").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setCustomData(customData).build(), customData);

        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Radio One", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Live", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Kitchen", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // Playing live, its one button stops the cast through the service.
        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(AimChromecastService.class.getName(), action.getComponent().getClassName());
        assertEquals(AimChromecastService.class.getPackage().getName() + ".action.STOP", action.getAction());

        chromecast.hideNotification();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    private void connect() {
        MediaRouter.getInstance(app).addRoute("Kitchen", 20, CastMediaControlIntent.categoryForCast(APP_ID)).select();
    }

    private CastSession castSession() {
        return CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
    }

    private RemoteMediaClient remoteClient() {
        return castSession().getRemoteMediaClient();
    }

    private void castAndSettle(MediaInfo mediaInfo, JSONObject customData) throws InterruptedException {
        settle(() -> chromecast.cast(mediaInfo, true, 0, customData));
    }

    /**
     * Runs the action, waits for the plain new Threads it started (playlist resolution, saving a
     * position) and runs what they posted to the main thread.
     */
    private void settle(Runnable action) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startService(String action) {
        Intent intent = new Intent(AimChromecastService.class.getPackage().getName() + action, null, app, AimChromecastService.class);
        Robolectric.buildService(AimChromecastService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serve(String path, String contentType, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private List<PlayerState> states() {
        List<PlayerState> states = new ArrayList<>();
        for (AudioEvent event : events) {
            states.add(event.state);
        }
        return states;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
