package com.renvolia.framework.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvolia.framework.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Apache HTTP feed base, through the config and audio feeds built on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> told = new CopyOnWriteArrayList<>();
    private LoopbackServer server;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        DynamicHostManager.getInstance().initHosts(context);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void configFeedLoadsOverHttpAndFallsBackToTheBundledResource() throws IOException {
        server.serve("/config.xml", 200, "<config><player bufferSecs=\"10\"/></config>");
        ConfigFeed feed = new ConfigFeed();
        assertTrue(feed.load(context, server.url("/config.xml"), R.raw.android_config));
        assertEquals("10", feed.getValue("player", "bufferSecs"));

        ConfigFeed bundled = new ConfigFeed();
        assertTrue(bundled.load(context, LoopbackServer.refusedUrl("/config.xml"), R.raw.android_config));
        assertEquals("bundled", bundled.getValue("app", "source"));
    }

    @Test
    public void audioFeedTellsObserversThePathOfTheCachedFileOrTheError() throws Exception {
        server.serve("/advert.mp3", 200, "ID3 not really audio");
        AudioFeed feed = new AudioFeed();
        CountDownLatch loaded = new CountDownLatch(1);
        feed.addObserver((o, arg) -> {
            told.add(arg);
            loaded.countDown();
        });
        feed.setUrl(server.url("/advert.mp3"));
        feed.setCache(context, true);
        feed.startFeed();
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        String path = (String) told.get(0);
        assertTrue(path.startsWith(context.getCacheDir().getPath()));
        assertArrayEquals("ID3 not really audio".getBytes("UTF-8"), Files.readAllBytes(Paths.get(path)));
        assertEquals("audio/*", server.requests.get(0).headers.getFirst("Accept"));

        server.serve("/advert.mp3", 500, "");
        told.clear();
        feed.setMaxLoadErrors(0);
        feed.load();
        assertEquals(500, told.get(0));
    }
}
