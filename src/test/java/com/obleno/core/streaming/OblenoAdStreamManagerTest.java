package com.obleno.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.adBaseManager.AdBaseManagerListener;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.companion.AdCompanionView;
import com.ad.core.companion.CompanionResourceType;
import com.ad.core.module.AdDataForModules;
import com.ad.core.streaming.AdManagerStreamingSettings;
import com.ad.core.streaming.AdStreamManager;
import com.ad.core.streaming.DvrBufferInfo;
import com.ad.core.video.AdVideoPlayState;
import com.ad.core.video.AdVideoView;
import com.obleno.common.AdPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.obleno.Beacons;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OblenoAdStreamManagerTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<AdBaseManager> breaks = new ArrayList<>();
    private OblenoAdStreamManager manager;
    private StandInServer server;

    @Before
    public void setUp() {
        AdSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (manager != null) manager.cleanup();
        if (server != null) server.stop();
        AdSDK.INSTANCE.cleanup();
    }

    private void start(AdManagerStreamingSettings settings) {
        manager = new OblenoAdStreamManager(settings);
        manager.addListener(new AdStreamManager.Listener() {
            @Override public void willStartPlayingUrl(AdStreamManager m, Uri url) {}
            @Override public void didFinishPlayingUrl(AdStreamManager m, Uri url) {}
            @Override public void didPausePlayingUrl(AdStreamManager m, Uri url) {}
            @Override public void didResumePlayingUrl(AdStreamManager m, Uri url) {}
            @Override public void onMetadataChanged(AdStreamManager m, AdPlayer.MetadataItem item) {}
            @Override public void onDvrMetadataReceived(AdStreamManager m, DvrBufferInfo info) {}
            @Override public void onError(AdStreamManager m, Error error) {}

            @Override
            public void adBreakStarted(AdStreamManager m, AdBaseManager adBaseManager) {
                events.add("adBreakStarted");
                breaks.add(adBaseManager);
                adBaseManager.setListener(new AdBaseManagerListener() {
                    @Override
                    public void onEventReceived(AdBaseManager adBaseManager, AdEvent event) {
                        if (event.getType() instanceof AdEvent.Type.State) events.add(event.getType().getClass().getSimpleName() + " " + (event.getAd() == null ? "-" : event.getAd().getId()));
                    }

                    @Override
                    public void onEventErrorReceived(AdBaseManager adBaseManager, AdEvent event, Error error) {
                        events.add("error " + error.getMessage());
                    }
                });
            }

            @Override
            public void adBreakEnded(AdStreamManager m, AdBaseManager adBaseManager) {
                events.add("adBreakEnded");
            }
        });
    }

    private static String adwData(String... fields) {
        StringBuilder title = new StringBuilder("adwData=");
        for (String field : fields) {
            title.append(Base64.encodeToString(field.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).append(',');
        }
        return title.toString();
    }

    private void metadata(String title) {
        manager.onMetadataFromPlayer(List.of(new AdPlayer.MetadataItem("StreamTitle", title)), SystemClock.uptimeMillis());
    }

    @Test
    public void anAdBreakInTheMetadataStartsShowsItsCompanionAndEndsAfterItsDuration() {
        start(new AdManagerStreamingSettings.Builder().build());
        metadata("Station jingle");
        assertTrue(events.isEmpty());

        // one break told over two titles: the first does not end with a comma
        String title = adwData("duration=30000", "ctx=ob-ctx-7", "companion=<p>Coffee</p>");
        metadata(title.substring(0, 20));
        assertTrue(events.isEmpty());
        metadata(title.substring(20));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("adBreakStarted", "FirstAdWillInitialize -", "Initialized ob-ctx-7", "PreparingForPlay ob-ctx-7",
                "ReadyForPlay ob-ctx-7", "DidStartPlaying ob-ctx-7", "AdUpdated ob-ctx-7"), events);
        AdDataForModules ad = (AdDataForModules) breaks.get(0).getAds().get(0);
        assertTrue(ad.getHasCompanion());
        assertEquals(CompanionResourceType.HTML, ad.getCompanionResourceType());
        assertEquals("<p>Coffee</p>", ad.getCompanionResource());

        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("DidFinishPlaying ob-ctx-7", "Completed ob-ctx-7", "AllAdsCompleted -", "adBreakEnded"), events);
    }

    @Test
    public void theCompanionOfABreakShowsInACompanionView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCompanionView companionView = new AdCompanionView(activity);
        activity.setContentView(companionView, new ViewGroup.LayoutParams(300, 250));
        shadowOf(Looper.getMainLooper()).idle();
        start(new AdManagerStreamingSettings.Builder().build());

        metadata(adwData("duration=30000", "ctx=ob-ctx-8", "companion=<p>Concert tonight</p>"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String shown = null;
        for (int i = 0; i < companionView.getChildCount(); i++) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) companionView.getChildAt(i)).getLastLoadDataWithBaseURL();
            if (loaded != null) shown = loaded.data;
        }
        assertTrue(shown, shown.contains("<body><p>Concert tonight</p></body>"));
    }

    @Test
    public void theVideoOfABreakPlaysForTheVideoViewOfItsId() throws Exception {
        server = new StandInServer(0).start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoView videoView = new AdVideoView(activity);
        videoView.setVideoViewId(7);
        List<String> seen = new ArrayList<>();
        videoView.setListener(new AdVideoView.Listener() {
            @Override public void onVideoStarted(AdVideoView view) { seen.add("started"); }
            @Override public void onVideoEnded(AdVideoView view) { seen.add("ended"); }
            @Override public boolean shouldOverrideVideoClickThrough(AdVideoView view) { return true; }
            @Override public void willLeaveApplication(AdVideoView view) {}
        });
        activity.setContentView(videoView, new ViewGroup.LayoutParams(640, 360));
        shadowOf(Looper.getMainLooper()).idle();
        start(new AdManagerStreamingSettings.Builder().videoViewId(7).automaticallySecureConnectionForAdURL(false).build());

        metadata(adwData("duration=30000", "adId=break-2", "url=" + server.url() + "/obleno/vast?ads=1&type=video"));
        await(() -> seen.contains("started"));
        assertEquals("https://example.com/phone", videoView.getClickThroughUrlString());
        assertEquals(AdVideoPlayState.PLAYING, videoView.getPlayState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("started", "ended"), seen);
        assertEquals(AdVideoPlayState.FINISHED, videoView.getPlayState());
    }

    @Test
    public void anAnnouncedAdIsFetchedFromItsUrlAndItsImpressionReported() throws IOException {
        server = new StandInServer(0).start();
        start(new AdManagerStreamingSettings.Builder().automaticallySecureConnectionForAdURL(false).build());

        metadata(adwData("duration=15000", "adId=break-1", "url=" + server.url() + "/obleno/vast?ads=1&type=audio"));
        await(() -> events.contains("DidStartPlaying break-1"));

        AdDataForModules ad = (AdDataForModules) breaks.get(0).getAds().get(0);
        assertEquals(server.url() + "/obleno/media/ob-101.mp3", ad.getMediaUrlString());
        await(() -> Beacons.of(server).contains("impression ob-101 -"));
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
