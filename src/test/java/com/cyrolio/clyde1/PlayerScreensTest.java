package com.cyrolio.clyde1;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.NowPlayingActivity;
import com.bratebex.listen.controller.activity.StationMoreActivity;
import com.bratebex.listen.model.NowPlayingItem;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.StreamingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The player's screens while a station plays: the full-screen player opened from the bar with
 * the previous and next station, car mode from its more menu, and the playback notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        PlaybackTest.mp3Decoder();
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);
    }

    @After
    public void tearDown() {
        app.stopStreaming();
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.NATIVE);
        server.stop();
    }

    /** Starts the app, taps Riverside FM on the Stations tab and waits until it plays. */
    private Activity playRiverside() throws Exception {
        Activity screen = Start.launch();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.locationSettings.set("rsf", "rsf");
        screen.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        PlaybackTest.station(screen.getWindow().getDecorView(), "Riverside FM").performClick();
        Await.until(() -> app.getPlayerState() == PLAYING);
        Start.settle();
        return screen;
    }

    @Test
    public void theBarOpensThePlayerWhoseButtonsChangeStationAndLeadToCarMode() throws Exception {
        Activity main = playRiverside();
        View bar = main.findViewById(R.id.btnNowPlaying);
        // on a first run the first tap only closes the panel over the bar
        if (main.findViewById(R.id.lytPlayBarInfo).getVisibility() == View.VISIBLE) bar.performClick();
        bar.performClick();
        Activity player = next(main, NowPlayingActivity.class);
        assertEquals("Riverside FM", text(player, R.id.txtNowPlayingLine1));
        assertFalse(text(player, R.id.txtNowPlayingLine2).isEmpty());

        player.findViewById(R.id.btnNext).performClick();
        String second = app.initFeed.getStations().get(1).getName();
        Await.until(() -> second.equals(app.currentStation.getName()) && app.getPlayerState() == PLAYING);
        Start.settle();
        assertEquals(second, text(player, R.id.txtNowPlayingLine1));
        player.findViewById(R.id.btnPrevious).performClick();
        Await.until(() -> "Riverside FM".equals(app.currentStation.getName()) && app.getPlayerState() == PLAYING);

        player.findViewById(R.id.btnMore).performClick();
        Activity more = next(player, StationMoreActivity.class);
        ((View) more.findViewById(R.id.txtCarMode).getParent()).performClick();
        Activity car = next(more, CarModeActivity.class);
        // the track the now-playing feed gives, "Song by Artist", or the station between tracks
        NowPlayingItem track = app.getNowPlayingItem();
        assertEquals(track == null ? "Riverside FM" : track.getTrackInfo(app.getLanguageString("by")), text(car, R.id.txtNowPlaying));
        car.findViewById(R.id.btnPlayerPlayStop).performClick();
        Start.settle();
        assertFalse(app.isPlaying());
        car.findViewById(R.id.btnNext).performClick();
        Await.until(() -> second.equals(app.currentStation.getName()));
        assertFalse(app.isPlaying());
        car.findViewById(R.id.btnPlayerPlayStop).performClick();
        Await.until(() -> app.getPlayerState() == PLAYING);
    }

    @Test
    public void theNotificationShowsTheStationAndItsStopReachesTheService() throws Exception {
        playRiverside();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Riverside FM", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(app.isPlaying());
        shadowOf(app).clearStartedServices();
        shown.actions[0].actionIntent.send();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(BauerStreamingService.class.getName(), sent.getComponent().getClassName());
        assertEquals("com.cyrolio.clyde1.action.STOP", sent.getAction());
        // the system hands the started intent to the running service
        Start.service(BauerStreamingService.class).onStartCommand(sent, 0, 1);
        Start.settle();
        assertFalse(app.isPlaying());
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        Start.settle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
