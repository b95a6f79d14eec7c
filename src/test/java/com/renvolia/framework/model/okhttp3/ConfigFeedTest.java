package com.renvolia.framework.model.okhttp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvolia.framework.R;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.LoopbackServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedTest {

    private static final String CONFIG = "<config>"
            + "<player bufferSecs=\"10\" streamUrl=\"http://stream.example/live\"/>"
            + "<news><item>first</item><item>second</item><item/></news>"
            + "<hosts>"
            + "<hostGroup name=\"apiHost\" defaultTimeout=\"20\" exclusionTimeAfterFailure=\"60000\">"
            + "<host name=\"127.0.0.1\"/>"
            + "</hostGroup>"
            + "</hosts>"
            + "</config>";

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

    private ConfigFeed observedFeed() {
        ConfigFeed feed = new ConfigFeed();
        feed.addObserver((o, arg) -> told.add(arg));
        return feed;
    }

    @Test
    public void readsTheServedConfigAndGivesItsHostsToDynamicHostManager() {
        server.serve("/config.xml", 200, CONFIG);
        ConfigFeed feed = observedFeed();

        assertTrue(feed.load(context, server.url("/config.xml"), R.raw.android_config, true));

        assertEquals(1, told.size());
        assertTrue(((Map<?, ?>) told.get(0)).containsKey("player"));
        assertEquals("10", feed.getValue("player", "bufferSecs"));
        assertTrue(feed.hasValue("player", "streamUrl"));
        assertArrayEquals(new String[] {"first", "second", ""}, feed.getArray("news", "item"));
        assertFalse(feed.hasValue("hosts", "name"));
        assertEquals("127.0.0.1", DynamicHostManager.getInstance().getHost("apiHost").hostName);

        // a feed of that host type is sent to the host the config named
        server.serve("/api", 200, "<ok/>");
        Feed api = new Feed();
        api.setHostType("apiHost");
        api.setUrl("http://api.invalid:" + server.port() + "/api");
        assertTrue(api.load());
        assertEquals(1, server.hits("/api"));
    }

    @Test
    public void fallsBackToTheCacheThenToTheBundledResource() throws IOException {
        server.serve("/config.xml", 200, CONFIG);
        assertTrue(observedFeed().load(context, server.url("/config.xml"), R.raw.android_config, true));

        // the network fails: the one allowed load error is not reported, the cached config is
        server.serve("/config.xml", 500, "");
        told.clear();
        ConfigFeed cached = observedFeed();
        assertTrue(cached.load(context, server.url("/config.xml"), R.raw.android_config, true));
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof Map);
        assertEquals("10", cached.getValue("player", "bufferSecs"));

        // nothing cached for a refused URL: the bundled resource
        ConfigFeed bundled = observedFeed();
        assertTrue(bundled.load(context, LoopbackServer.refusedUrl("/config.xml"), R.raw.android_config, true));
        assertEquals("bundled", bundled.getValue("app", "source"));
        assertNull(bundled.getValue("player", "bufferSecs"));

        // without loadRemote the network is not tried
        int hits = server.hits("/config.xml");
        ConfigFeed local = observedFeed();
        local.load(context, server.url("/config.xml"), R.raw.android_config, false);
        assertEquals(hits, server.hits("/config.xml"));
        assertEquals("10", local.getValue("player", "bufferSecs"));

        // a malformed served config: the bundled resource
        server.serve("/bad.xml", 200, "<config");
        ConfigFeed malformed = observedFeed();
        assertTrue(malformed.load(context, server.url("/bad.xml"), R.raw.android_config, true));
        assertEquals("bundled", malformed.getValue("app", "source"));
    }

    @Test
    public void aMissingValueGivesNullAndFalse() {
        ConfigFeed feed = observedFeed();
        feed.loadFromResourceSingleThread(context, R.raw.android_config);

        assertNull(feed.getValue("app", "missing"));
        assertFalse(feed.hasValue("app", "missing"));
        assertNull(feed.getValue("missing", "source"));
        assertFalse(feed.hasValue("missing", "source"));
        assertEquals(0, feed.getArray("missing", "item").length);
    }
}
