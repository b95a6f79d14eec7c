package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Casting from the main screen, with a config that enables it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class CastTest {

    @Test
    public void theStationPlaysOnTheCastDeviceChosenFromTheMainScreen() throws Exception {
        StandInServer server = new StandInServer(0).start();
        try {
            ListenMainApplication app = (ListenMainApplication) RuntimeEnvironment.getApplication();
            Start.cacheConfig(server.url(), "chromecastEnabled=\"false\"", "chromecastEnabled=\"true\"");
            Intent service = new Intent(app, AimChromecastService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, AimChromecastService.class),
                    Robolectric.setupService(AimChromecastService.class).onBind(service));
            Activity screen = Start.launch();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            assertTrue(screen.findViewById(R.id.media_route_menu_item) instanceof MediaRouteButton);

            // a cast device appears and the listener picks it in the cast button's chooser
            String receiver = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
            MediaRouter.getInstance(app).addRoute("Kitchen", 20, CastMediaControlIntent.categoryForCast(receiver)).select();
            assertTrue(AimChromecast.getInstance().isConnected());

            app.locationSettings.set("rsf", "rsf"); // a listener who chose the station's region before
            screen.findViewById(R.id.lytMenuStations).performClick();
            Start.settle();
            PlaybackTest.station(screen.getWindow().getDecorView(), "Riverside FM").performClick();
            Await.until(() -> app.getPlayerState() == PlayerState.PLAYING);
            MediaInfo cast = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
            assertTrue(cast.getContentId(), cast.getContentId().startsWith(server.url() + "/listen/stream/rsf/"));
            assertEquals("Riverside FM", cast.getMetadata().getString(MediaMetadata.KEY_TITLE));
            assertFalse(app.isPlaying()); // nothing plays on the phone
            AimChromecast.getInstance().disconnect();
        } finally {
            server.stop();
        }
    }
}
