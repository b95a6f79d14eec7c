package com.bratebex.listen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.cyrolio.clyde1.Application;
import com.cyrolio.clyde1.BauerStreamingService;
import com.cyrolio.clyde1.R;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.StreamProxy;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.player.StreamingServiceBinder;
import com.renvolia.framework.player.StreamingServiceBinderSimple;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/**
 * A head unit's connection to the car's media browser service, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BauerAndroidAutoServiceTest {

    private StandInServer server;
    private Application app;
    private ServiceController<BauerAndroidAutoService> controller;
    private MediaBrowserCompat browser;

    /**
     * The app's framework is up with the config the server serves; a media browser connects as a
     * head unit does.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (Application) RuntimeEnvironment.getApplication();
        DynamicHostManager.getInstance().initHosts(app);
        ConfigFeed config = new ConfigFeed();
        config.load(app, server.url() + "/listen/config", R.raw.bauer_cly_android_config_8_0, true);
        app.config = config;
        app.appId = app.getAppId();
        app.frameworkInitialised = true;
        // the process's one media session belongs to this test's application
        Field session = MediaSessionHandler.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);

        controller = Robolectric.buildService(BauerAndroidAutoService.class).create();
        ComponentName component = new ComponentName(app, BauerAndroidAutoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isConnected());
    }

    @After
    public void tearDown() {
        browser.disconnect();
        controller.destroy();
        server.stop();
    }

    @Test
    public void browsesTheRootAndTheStationsFromTheServer() throws Exception {
        List<MediaBrowserCompat.MediaItem> root = subscribe(browser.getRoot());
        // no one is signed in, so My List (listen later) is not offered
        assertEquals("[__HOME__, __MORE_STATIONS__, __SHOWS__]", ids(root).toString());
        assertEquals("Stations", root.get(1).getDescription().getTitle().toString());

        // the server's premium-only station is left out; a station with locations opens them
        List<MediaBrowserCompat.MediaItem> stations = subscribe("__MORE_STATIONS__");
        assertEquals("[__REGIONS__|rsf, __ALL_STATION__/|hbh|LIVE, __ALL_STATION__/|rss|LIVE]", ids(stations).toString());
        assertEquals(MediaBrowserCompat.MediaItem.FLAG_BROWSABLE, stations.get(0).getFlags());
        MediaDescriptionCompat boxSets = stations.get(2).getDescription();
        assertEquals("Riverside Stories", boxSets.getTitle().toString());
        assertEquals(server.url() + "/listen/image/rss.png", String.valueOf(boxSets.getIconUri()));

        List<MediaBrowserCompat.MediaItem> locations = subscribe("__REGIONS__|rsf");
        assertEquals("[__LOCATIONS__/|rsfn&rsf|LIVE, __LOCATIONS__/|rsfs&rsf|LIVE]", ids(locations).toString());
        assertEquals("Riverside FM North", locations.get(0).getDescription().getTitle().toString());
    }

    @Test
    public void playsAStationByItsMediaIdAndPausesThroughTheSession() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 50));
        StreamingService streaming = Robolectric.setupService(BauerStreamingService.class);
        StreamingServiceBinderSimple binder = (StreamingServiceBinderSimple) streaming.onBind(new Intent(app, BauerStreamingService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BauerStreamingService.class), binder);
        subscribe(browser.getRoot());
        subscribe("__MORE_STATIONS__");
        String south = subscribe("__REGIONS__|rsf").get(1).getDescription().getMediaId();

        sessionCallback().onPlayFromMediaId(south, null);
        Await.until(() -> app.getPlayerState() == StreamingApplication.PlayerState.PLAYING);
        assertEquals("rsfs", app.currentStation.getId());
        assertEquals("rsfs", app.locationSettings.getString("rsf"));
        // the player reads the location's stream (standard quality off wifi) through the binder's metadata proxy
        Field player = StreamingServiceBinder.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        Field proxy = StreamingServiceBinderSimple.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + ((StreamProxy) proxy.get(binder)).getPort() + "/"
                + server.url() + "/listen/stream/rsfs/sq.mp3"), shadowOf((MediaPlayer) player.get(binder)).getDataSource());
        // the car hears of it from the player's monitor, on its own thread
        MediaControllerCompat session = MediaSessionHandler.getInstance(app).getController();
        Await.until(() -> session.getPlaybackState() != null
                && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // the playing state is set before the metadata that goes with it
        Await.until(() -> "rsfs&rsf|LIVE".equals(sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        Await.until(() -> sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE) != null);
        assertEquals("Riverside FM", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        sessionCallback().onPause();
        Await.until(() -> app.getPlayerState() == StreamingApplication.PlayerState.STOPPED);
        Await.until(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED);
    }

    @Test
    public void aUserWithoutPremiumDoesNotSeePremiumOnlyShows() throws Exception {
        subscribe(browser.getRoot());
        List<MediaBrowserCompat.MediaItem> shows = subscribe("__SHOWS__");
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem show : shows)
            titles.add(show.getDescription().getTitle().toString());
        // the server lists the premium podcast; the car leaves it out for this user
        assertTrue(app.showsFeed.getShowItemByName("Gold Stories").isPremiumOnly);
        // the featured shows first (they rest on the stations the service loaded), then all
        assertEquals("[Riverside Breakfast, River Talk, Ghosts of the Quay, River Talk, Riverside Breakfast, Riverside Daytime, "
                + "Riverside Overnight]", titles.toString());
    }

    /**
     * The callback the media session holds and the metadata it was given: a controller's command
     * and reads reach them through the system's session service, which Robolectric does not have,
     * so the test takes them from the session itself.
     */
    private MediaSessionCompat.Callback sessionCallback() throws ReflectiveOperationException {
        Object impl = sessionImpl();
        return (MediaSessionCompat.Callback) impl.getClass().getMethod("getCallback").invoke(impl);
    }

    private MediaMetadataCompat sessionMetadata() {
        try {
            Object impl = sessionImpl();
            Class<?> type = impl.getClass();
            while (!type.getSimpleName().equals("MediaSessionImplApi21"))
                type = type.getSuperclass();
            Field metadata = type.getDeclaredField("mMetadata");
            metadata.setAccessible(true);
            return (MediaMetadataCompat) metadata.get(impl);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Object sessionImpl() throws ReflectiveOperationException {
        Field session = MediaSessionHandler.class.getDeclaredField("mSession");
        session.setAccessible(true);
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        return impl.get(session.get(MediaSessionHandler.getInstance(app)));
    }

    private List<MediaBrowserCompat.MediaItem> subscribe(String mediaId) throws InterruptedException {
        List<List<MediaBrowserCompat.MediaItem>> lists = new ArrayList<>();
        browser.subscribe(mediaId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                lists.add(children);
            }
        });
        for (int i = 0; i < 250 && lists.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (lists.isEmpty())
                Thread.sleep(20);
        }
        assertEquals(1, lists.size());
        return lists.get(0);
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items)
            ids.add(item.getDescription().getMediaId());
        return ids;
    }
}
