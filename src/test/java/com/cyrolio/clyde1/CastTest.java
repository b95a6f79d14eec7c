package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Casting from the main screen's cast button, with the config as shipped: what is played goes to the cast device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class CastTest {

    private StandInServer server;
    private ListenMainApplication app;
    private Activity screen;

    /** The start, whose config has casting on, and a cast device the listener picks in the cast button's chooser. */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        Start.cacheConfig(server.url());
        screen = Start.launch();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(screen.findViewById(R.id.media_route_menu_item) instanceof MediaRouteButton);
        String receiver = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
        MediaRouter.getInstance(app).addRoute("Kitchen", 20, CastMediaControlIntent.categoryForCast(receiver)).select();
        assertTrue(AimChromecast.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        AimChromecast.getInstance().disconnect();
        server.stop();
    }

    private RemoteMediaClient device() {
        return CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }

    private MediaInfo cast() {
        return device().getMediaInfo();
    }

    private void tapRiverside() throws Exception {
        app.locationSettings.set("rsf", "rsf"); // a listener who chose the station's region before
        screen.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        PlaybackTest.station(screen.getWindow().getDecorView(), "Riverside FM").performClick();
        Await.until(() -> app.getPlayerState() == PlayerState.PLAYING);
    }

    /** The Shows tab, the page of the show River Talk and its episode Thaw's play button. */
    private void castThaw() throws Exception {
        screen.findViewById(R.id.lytMenuShows).performClick();
        Start.settle();
        View root = screen.getWindow().getDecorView();
        PlaybackTest.find(root, 0, t -> t instanceof PageItem && ((PageItem) t).show != null && "River Talk".equals(((PageItem) t).show.title)).performClick();
        Start.settle();
        PlaybackTest.find(root, R.id.imgPlay, t -> t instanceof AudibleOnDemandItem && "Thaw".equals(((AudibleOnDemandItem) t).title)).performClick();
        // on demand the cast code tells its on-demand listener, which the app does not set, so its own state is read
        Await.until(() -> AimChromecast.getInstance().getOnDemandState() == PlayerState.PLAYING);
    }

    @Test
    public void aStationTappedPlaysOnTheCastDevice() throws Exception {
        tapRiverside();
        assertTrue(cast().getContentId(), cast().getContentId().startsWith(server.url() + "/listen/stream/rsf/"));
        assertEquals("Riverside FM", cast().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertFalse(app.isPlaying()); // nothing plays on the phone
    }

    @Test
    public void theBarsStopStopsTheCastDevice() throws Exception {
        tapRiverside();
        screen.findViewById(R.id.btnPlayerPlayStop).performClick();
        Start.settle();
        assertFalse(device().isPlaying());
    }

    /** Another phone casts to the device: this app's session ends and the main screen goes back to its tab's top. */
    @Test
    public void anotherPhoneTakingTheDeviceOverEndsTheSession() throws Exception {
        castThaw();
        FragmentManager pages = ((FragmentActivity) screen).getSupportFragmentManager();
        assertTrue(pages.getBackStackEntryCount() > 1);
        device().load(new MediaInfo.Builder("http://elsewhere/").setCustomData(new JSONObject().put("session_guid", "another")).build(), null);
        Start.settle();
        assertFalse(AimChromecast.getInstance().isConnected());
        assertEquals(1, pages.getBackStackEntryCount());
    }

    @Test
    public void anEpisodeTappedPlaysOnTheCastDevice() throws Exception {
        castThaw();
        assertTrue(cast().getContentId(), cast().getContentId().startsWith(server.url() + "/listen/audio/"));
        assertEquals("Thaw", cast().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertFalse(app.isOnDemandPlaying());
    }
}
