package com.cyrolio.clyde1;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.InStreamActivity;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.StreamingService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import server.StandInServer;

/**
 * Live playback from the main screen the start reaches: a station tapped plays through the
 * app's streaming service against the stand-in server's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        // The device's part: an MP3 decoder, here one that hands its input on.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // As Android does: the service the app binds is created and its binder handed to the app.
        // The framework's ExoPlayer library, whose decoder the test gives.
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);
        BauerStreamingService service = Robolectric.setupService(BauerStreamingService.class);
        IBinder binder = service.onBind(new Intent(app, BauerStreamingService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BauerStreamingService.class), binder);
    }

    @After
    public void tearDown() {
        app.stopStreaming();
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.NATIVE);
        server.stop();
    }

    @Test
    public void aStationTappedPlaysWithTheStreamsTitleInTheBar() throws Exception {
        Activity screen = Start.launch();
        // A listener who allowed location and chose the station's region before.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.locationSettings.set("rsf", "rsf");
        screen.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        station(screen.getWindow().getDecorView(), "Riverside FM").performClick();
        Await.until(() -> app.getPlayerState() == PLAYING && app.getMetadata() != null);
        // The stream's "Artist - Song" reached the app; the bar shows the station and what the
        // now-playing feed gives for it (the track, or the show between tracks).
        String[] track = app.getMetadata().replaceAll("^StreamTitle='(.*)';.*$", "$1").split(" - ");
        assertEquals(2, track.length);
        Start.settle();
        View bar = screen.findViewById(R.id.lytControls);
        String shown = text(bar, R.id.txtNowPlayingLine1) + "\n" + text(bar, R.id.txtNowPlayingLine2);
        assertTrue(shown, shown.startsWith("Riverside FM\n") && !text(bar, R.id.txtNowPlayingLine2).isEmpty());
    }

    @Test
    public void anAdvertBreakInTheStreamShowsTheInStreamAdvertUntilItsTimeIsUp() throws Exception {
        Activity screen = Start.launch();
        // A listener in the north, whose split of the station is in an advert break.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.locationSettings.set("rsf", "rsfn");
        screen.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        station(screen.getWindow().getDecorView(), "Riverside FM").performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InStreamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(15000, next.getIntExtra("durationMilliseconds", 0));
        Activity advert = Robolectric.buildActivity(InStreamActivity.class, next).setup().get();
        WebView web = advert.findViewById(R.id.webInStream);
        Await.until(() -> { shadowOf(Looper.getMainLooper()).idle(); return shadowOf(web).getLastLoadDataWithBaseURL() != null; });
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Advert: harbour-ferries"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(advert.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(advert.isFinishing());
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /** The shown button whose station is the named one. */
    private static View station(View view, String name) {
        if (view.getTag() instanceof StationListItem && name.equals(((StationListItem) view.getTag()).stationName)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = station(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
