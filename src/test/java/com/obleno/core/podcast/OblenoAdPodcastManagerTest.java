package com.obleno.core.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.adBaseManager.AdBaseManagerListener;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.podcast.AdPodcastManager;
import com.ad.core.podcast.AdPodcastManagerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.obleno.Beacons;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OblenoAdPodcastManagerTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;
    private OblenoAdPodcastManager manager;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(0).start();
        AdSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // The device's part: an MP3 decoder, here one that hands its input on.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        manager = new OblenoAdPodcastManager(new AdPodcastManagerSettings.Builder().build());
        manager.addListener(new AdPodcastManager.Listener() {
            @Override
            public void willStartPlayingUrl(AdPodcastManager m, Uri url, AdBaseManager adBaseManager) {
                events.add("willStartPlayingUrl");
                adBaseManager.setListener(new AdBaseManagerListener() {
                    @Override
                    public void onEventReceived(AdBaseManager adBaseManager, AdEvent event) {
                        if (event.getType() instanceof AdEvent.Type.State) {
                            events.add(event.getType().getClass().getSimpleName() + " " + (event.getAd() == null ? "-" : event.getAd().getId()));
                        }
                    }

                    @Override
                    public void onEventErrorReceived(AdBaseManager adBaseManager, AdEvent event, Error error) {
                        events.add("error " + error.getMessage());
                    }
                });
            }

            @Override public void adBreakStarted(AdPodcastManager m, AdBaseManager adBaseManager) {
                events.add("adBreakStarted");
            }
            @Override public void adBreakEnded(AdPodcastManager m, AdBaseManager adBaseManager) {
                events.add("adBreakEnded");
            }
            @Override public void didFinishPlayingUrl(AdPodcastManager m, Uri url) {}
            @Override public void didPausePlayingUrl(AdPodcastManager m, Uri url) {}
            @Override public void didResumePlayingUrl(AdPodcastManager m, Uri url) {}
            @Override public void onError(AdPodcastManager m, Error error) {
                events.add("onError");
            }
            @Override public void onPlayHeadReport(AdPodcastManager m, double elapsedSec, double durationSec) {}
        });
    }

    @After
    public void tearDown() {
        manager.stop();
        manager.cleanup();
        manager.getPlayer().release();
        AdSDK.INSTANCE.cleanup();
        server.stop();
    }

    @Test
    public void theServersAdsArePlacedAtTheirPositionsAndStartAsThePlayheadCrossesThem() {
        manager.play(Uri.parse(server.url() + "/obleno/podcast/ep-1.mp3"));
        await(() -> events.contains("DidStartPlaying ob-104"));
        assertEquals(List.of("willStartPlayingUrl", "FirstAdWillInitialize -", "Initialized ob-104", "PreparingForPlay ob-104",
                "ReadyForPlay ob-104", "DidStartPlaying ob-104", "adBreakStarted"), events);

        events.clear();
        manager.seekTo(14.5);
        await(() -> events.contains("adBreakStarted"));
        assertEquals(List.of("DidFinishPlaying ob-104", "Completed ob-104", "adBreakEnded", "Initialized ob-101", "PreparingForPlay ob-101",
                "ReadyForPlay ob-101", "DidStartPlaying ob-101", "adBreakStarted"), events);
        await(() -> Beacons.of(server).contains("impression ob-101 -"));
        // The first ad's start tracking may go out just before its impression, when the player's
        // first check already finds it playing; the impressions keep the ads' order.
        String beacons = Beacons.of(server);
        int first = beacons.indexOf("impression ob-104 -");
        assertTrue(first >= 0 && first < beacons.indexOf("impression ob-101 -"));
    }

    @Test
    public void aPodcastWhoseAdsCannotBeHadDoesNotPlay() {
        manager.play(Uri.parse(server.url() + "/obleno/podcast/ep-9.mp3"));
        await(() -> events.contains("onError"));
        assertEquals(List.of("onError"), events);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
