package com.cyrolio.clyde1;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.PAUSED;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.InStreamActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

import server.StandInServer;

/**
 * Playback from the screens the start reaches, against the stand-in server's streams and
 * episodes: live stations through the app's streaming service, episodes through its on-demand
 * service, the now-playing bar, the sleep timer and the premium gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PlaybackTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        mp3Decoder();
        // The framework's ExoPlayer library, whose decoder the test gives, for the services the start creates.
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);
        OnDemandService.setAudioLibrary(AudioService.AudioLibrary.EXO);
    }

    @After
    public void tearDown() {
        app.stopStreaming();
        app.stopOnDemand();
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.NATIVE);
        OnDemandService.setAudioLibrary(AudioService.AudioLibrary.NATIVE);
        server.stop();
    }

    /** The device's part under ExoPlayer: an MP3 decoder, here one that hands its input on. */
    static void mp3Decoder() {
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** From the start, the Stations tab and a tap on the named station. */
    private Activity tapStation(String name) throws Exception {
        Activity screen = Start.launch();
        // A listener who allowed location and chose the station's region before.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.locationSettings.set("rsf", "rsf");
        screen.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        station(screen.getWindow().getDecorView(), name).performClick();
        return screen;
    }

    /** The start itself plays the station, as the autoplay setting (on at the server) has it. */
    @Test
    public void theStartPlaysTheStationWithAutoplayOn() throws Exception {
        // a listener who allowed location and chose the station's region before
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.locationSettings.set("rsf", "rsf");
        Start.launch();
        Await.until(() -> app.getPlayerState() == PLAYING);
        assertEquals("rsf", app.currentStation.getId());
    }

    @Test
    public void aStationTappedPlaysWithTheStreamsTitleInTheBar() throws Exception {
        Activity screen = tapStation("Riverside FM");
        Await.until(() -> app.getPlayerState() == PLAYING && app.getMetadata() != null);
        // The stream's "Artist - Song" reached the app; the bar shows the station and what the
        // now-playing feed gives for it (the track, or the show between tracks).
        String[] track = app.getMetadata().replaceAll("^StreamTitle='(.*)';.*$", "$1").split(" - ");
        assertEquals(2, track.length);
        Start.settle();
        View bar = screen.findViewById(R.id.lytControls);
        String shown = text(bar, R.id.txtNowPlayingLine1) + "\n" + text(bar, R.id.txtNowPlayingLine2);
        assertTrue(shown, shown.startsWith("Riverside FM\n") && !text(bar, R.id.txtNowPlayingLine2).isEmpty());

        // the tab's station of another app plays its own stream
        station(screen.getWindow().getDecorView(), "Harbour Hits").performClick();
        Await.until(() -> app.getPlayerState() == PLAYING && "hbh".equals(app.currentStation.getId())
                && app.getMetadata() != null && app.getMetadata().matches("StreamTitle='(Nell Ocean|Six Gulls) - .*"));
    }

    @Test
    public void anAdvertBreakInTheStreamShowsTheInStreamAdvertUntilItsTimeIsUp() throws Exception {
        // A listener who last played the station's northern split, which is in an advert break.
        app.settings.set("lastPlayedStationId", "rsfn");
        app.settings.save();
        Activity screen = tapStation("Riverside FM");
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InStreamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(15000, next.getIntExtra("durationMilliseconds", 0));
        Activity advert = Robolectric.buildActivity(InStreamActivity.class, next).setup().get();
        WebView web = advert.findViewById(R.id.webInStream);
        Await.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Advert: harbour-ferries"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(advert.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(advert.isFinishing());
    }

    @Test
    public void theBarsButtonStopsAndPlaysAgain() throws Exception {
        Activity screen = tapStation("Riverside FM");
        Await.until(() -> app.getPlayerState() == PLAYING);
        screen.findViewById(R.id.btnPlayerPlayStop).performClick();
        // checked at once: the stand-in's short live stream would end on its own under a long wait
        Start.settle();
        assertTrue(app.getPlayerState() == STOPPED && !app.isPlaying());
        screen.findViewById(R.id.btnPlayerPlayStop).performClick();
        Await.until(() -> app.getPlayerState() == PLAYING && app.isPlaying());
    }

    /**
     * The HLS station (Riverside Stories, for a signed-in listener, tapped in search) plays with the
     * seekable controls, whose button pauses it live and resumes it.
     */
    @Test
    public void anHlsStationPlaysAndItsButtonPausesAndResumesIt() throws Exception {
        Activity screen = MyListTest.signedIn();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        station(SearchTest.search(screen, "stories"), "Riverside Stories").performClick();
        Await.until(() -> app.getPlayerState() == PLAYING);
        Start.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytRadioSeekableControls).getVisibility());
        screen.findViewById(R.id.btnRadioPlayerPlayStop).performClick();
        Await.until(() -> app.getPlayerState() == PAUSED);
        screen.findViewById(R.id.btnRadioPlayerPlayStop).performClick();
        Await.until(() -> app.getPlayerState() == PLAYING);
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        Activity more = more(playEpisode(Start.launch(), "Thaw"));
        ((View) more.findViewById(R.id.txtSleepTimer).getParent()).performClick();
        Activity sleep = next(more);
        ((TextView) sleep.findViewById(R.id.edtTime)).setText("1");
        sleep.findViewById(R.id.btnSet).performClick();
        long set = SystemClock.uptimeMillis();
        for (int s = 10000; s <= 50000; s += 10000) {
            long past = set + s;
            Await.until(() -> SystemClock.uptimeMillis() > past);
        }
        assertTrue(app.isOnDemandPlaying());
        Await.until(() -> !app.isOnDemandPlaying() && !app.isOnDemandPaused());
    }

    /** The app's premium gate for a station: the premium offer opens; nothing plays. */
    @Test
    public void aPremiumOnlyStationDoesNotPlayForAListenerWithoutPremium() throws Exception {
        Activity screen = tapStation("Riverside Gold");
        Start.settle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!app.isPlaying() && "rsf".equals(app.currentStation.getId()));
    }

    /** From the start, the Shows tab, River Talk's page and a tap on the episode's play button. */
    /** From the start, the Shows tab and River Talk's page: the view of that id for the named episode. */
    private View episode(Activity screen, int id, String title) throws Exception {
        screen.findViewById(R.id.lytMenuShows).performClick();
        Start.settle();
        find(screen.getWindow().getDecorView(), 0, t -> t instanceof PageItem && ((PageItem) t).show != null && "River Talk".equals(((PageItem) t).show.title)).performClick();
        Start.settle();
        return find(screen.getWindow().getDecorView(), id, t -> t instanceof AudibleOnDemandItem && title.equals(((AudibleOnDemandItem) t).title));
    }

    private Activity playEpisode(Activity screen, String title) throws Exception {
        episode(screen, R.id.imgPlay, title).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PLAYING && app.getOnDemandPosition() > 0);
        return screen;
    }

    /** The player's more menu for the episode playing, from the bar. */
    private static Activity more(Activity screen) {
        View bar = screen.findViewById(R.id.btnNowPlaying);
        bar.performClick();
        if (shadowOf(screen).peekNextStartedActivity() == null) bar.performClick(); // the first tap closes the first run's tip
        Activity nowPlaying = next(screen);
        nowPlaying.findViewById(R.id.btnMore).performClick();
        return next(nowPlaying);
    }

    /** The more menu of an episode: subscribing follows its show on the server; share offers its text with its web link in a chooser. */
    @Test
    public void anEpisodesMoreMenuSubscribesToItsShowAndSharesIt() throws Exception {
        // a listener who allowed notifications: the main screen after sign-in, past the first run, asks for nothing
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Activity more = more(playEpisode(MyListTest.signedIn(), "Thaw"));
        ((View) more.findViewById(R.id.txtSubscription).getParent()).performClick();
        Start.settle();
        assertTrue(MyListTest.kept(server, "subscribe").contains("\"entity_id\":21,"));
        ((View) more.findViewById(R.id.txtShare).getParent()).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
        assertEquals("Listen to Thaw " + server.url() + "/listen/pages/episode-2103", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An episode played to its end leaves the on-demand player stopped, and car mode's button on play. */
    @Test
    public void anEpisodePlayedToItsEndLeavesCarModesButtonOnPlay() throws Exception {
        Activity more = more(playEpisode(Start.launch(), "Thaw"));
        ((View) more.findViewById(R.id.txtCarMode).getParent()).performClick();
        Activity car = next(more);
        // Thaw's 40 seconds, played in steps
        Await.until(() -> app.getOnDemandPosition() > 20000);
        Await.until(() -> app.getPlayerState() == STOPPED);
        Start.settle();
        assertEquals(STOPPED, app.getCurrentOnDemandState());
        assertEquals(car.getString(R.string.talkback_play_button), car.findViewById(R.id.btnPodcastPlayerPlayStop).getContentDescription());
    }

    @Test
    public void anEpisodesPreviewShowsItAndItsPlayButtonPlaysIt() throws Exception {
        Activity screen = Start.launch();
        episode(screen, R.id.lytButton, "Thaw").performClick();
        Start.settle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("Thaw", ((TextView) preview.findViewById(R.id.txtEpisodeTitle)).getText().toString());
        preview.findViewById(R.id.imgPlay).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PLAYING && app.getOnDemandPosition() > 0);
    }

    /**
     * An episode plays through the on-demand service; paused from the bar and tapped again, it
     * plays from where the phone kept it, 15 seconds back.
     */
    @Test
    public void anEpisodePlayedAgainResumesWhereItWasKept() throws Exception {
        Activity screen = playEpisode(Start.launch(), "Thaw");
        for (int ms = 4000; ms <= 20000; ms += 4000) {
            int past = ms;
            Await.until(() -> app.getOnDemandPosition() > past);
        }
        screen.findViewById(R.id.btnPodcastPlayerPlayStop).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PAUSED);
        int kept = app.getOnDemandInfo("2103").position;
        find(screen.getWindow().getDecorView(), R.id.imgPlay, t -> t instanceof AudibleOnDemandItem && "Thaw".equals(((AudibleOnDemandItem) t).title)).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PLAYING);
        int at = app.getOnDemandPosition();
        assertTrue(kept + " " + at, kept > 16000 && at >= kept - 15000 && at < kept - 10000);

        // kept within its last 15 s, it plays again from the start
        for (int ms = at + 4000; ms <= 28000; ms += 4000) {
            int past = ms;
            Await.until(() -> app.getOnDemandPosition() > past);
        }
        Await.until(() -> app.getOnDemandInfo("2103").position > 26000);
        screen.findViewById(R.id.btnPodcastPlayerPlayStop).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PAUSED);
        find(screen.getWindow().getDecorView(), R.id.imgPlay, t -> t instanceof AudibleOnDemandItem && "Thaw".equals(((AudibleOnDemandItem) t).title)).performClick();
        Await.until(() -> app.getCurrentOnDemandState() == PLAYING);
        assertTrue(String.valueOf(app.getOnDemandPosition()), app.getOnDemandPosition() < 5000);
    }

    private static Activity next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view of that id whose tag passes. */
    static View find(View view, int id, java.util.function.Predicate<Object> tag) {
        if ((id == 0 || view.getId() == id) && tag.test(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /** The shown button whose station is the named one. */
    static View station(View view, String name) {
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
