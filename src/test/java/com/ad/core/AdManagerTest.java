package com.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adFetcher.VastFetcher;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.ad.core.adManager.AdManagerSettings;
import com.obleno.common.SDKError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
public class AdManagerTest {

    private StandInServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private AdManager manager;
    private Error requestError;
    private boolean answered;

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
    }

    @After
    public void tearDown() {
        if (manager != null) manager.reset();
        AdSDK.INSTANCE.cleanup();
        server.stop();
    }

    @Test
    public void initializeKeepsTheContextAndRegistersTheModules() {
        assertSame(RuntimeEnvironment.getApplication(), AdSDK.INSTANCE.getApplicationContext());
        assertNotNull(AdSDK.INSTANCE.getAnalytics());

        AdSDK.INSTANCE.cleanup();
        assertNull(AdSDK.INSTANCE.getApplicationContext());
        assertNull(AdSDK.INSTANCE.getAnalytics());
    }

    @Test
    public void thePlaylistPlaysTwoAdsInOrderAndTheServerRecordsTheirBeacons() throws IOException {
        request("/obleno/vast?ads=2&type=audio");
        assertEquals(2, manager.getAds().size());

        manager.prepare();
        manager.play();
        await(() -> events.contains("AllAdsCompleted -"), 60000);

        List<String> started = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("DidStartPlaying")) started.add(event);
        }
        assertEquals(List.of("DidStartPlaying ob-101", "DidStartPlaying ob-102"), started);
        // the beacons go out one after another on their own thread: the last one may still be on its way
        await(() -> Beacons.of(server).endsWith("track ob-102 complete"), 10000);
        assertEquals("impression ob-101 -\ntrack ob-101 start\ntrack ob-101 firstQuartile\ntrack ob-101 midpoint"
                        + "\ntrack ob-101 thirdQuartile\ntrack ob-101 complete\nimpression ob-102 -\ntrack ob-102 start"
                        + "\ntrack ob-102 firstQuartile\ntrack ob-102 midpoint\ntrack ob-102 thirdQuartile\ntrack ob-102 complete",
                Beacons.of(server));
    }

    @Test
    public void pauseResumeAndSkipMoveThroughTheAdsAndResetEndsThePlaylist() throws IOException {
        request("/obleno/vast?ads=3&type=audio");
        manager.prepare();
        manager.play();
        await(() -> events.contains("DidStartPlaying ob-101"), 10000);

        manager.pause();
        await(() -> events.contains("DidPausePlaying ob-101"), 10000);
        manager.resume();
        await(() -> events.contains("DidResumePlaying ob-101"), 10000);
        manager.skipAd();
        await(() -> events.contains("DidStartPlaying ob-102"), 10000);
        assertTrue(events.contains("DidSkip ob-101"));

        manager.reset();
        await(() -> events.contains("AllAdsCompleted -"), 10000);
        assertFalse(events.contains("DidStartPlaying ob-104"));
        await(() -> Beacons.of(server).contains("impression ob-102 -"), 10000);
        // a skipped ad is not reported complete
        assertFalse(Beacons.of(server).contains("track ob-101 complete"));
        manager = null;
    }

    @Test
    public void aMalformedResponseFailsTheRequestAndAnEmptyOneReportsItsNoAdUrl() throws IOException {
        request("/obleno/beacons");
        assertNull(manager);
        assertEquals(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, ((SDKError) requestError).getSdkErrorCode());

        answered = false;
        request("/obleno/vast?ads=1&type=video&exclude=ob-103");
        assertNull(requestError);
        assertTrue(manager.getAds().isEmpty());
        manager.prepare();
        manager.play();
        await(() -> events.contains("AllAdsCompleted -"), 10000);
        assertTrue(events.contains("EmptyAd -"));
        await(() -> Beacons.of(server).startsWith("error - 303"), 10000);
    }

    private void request(String path) {
        VastFetcher.INSTANCE.requestAdManager(server.url() + path, new AdManagerSettings.Builder().build(), (adManager, error) -> {
            manager = adManager;
            requestError = error;
            answered = true;
            if (adManager != null) {
                adManager.setListener(new AdManagerListener() {
                    @Override
                    public void onEventReceived(AdManager adManager, AdEvent event) {
                        events.add(event.getType().getClass().getSimpleName() + " " + (event.getAd() == null ? "-" : event.getAd().getId()));
                    }

                    @Override
                    public void onEventErrorReceived(AdManager adManager, AdEvent event, Error error) {
                        events.add("error " + error.getMessage());
                    }
                });
            }
            return kotlin.Unit.INSTANCE;
        });
        await(() -> answered, 10000);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
