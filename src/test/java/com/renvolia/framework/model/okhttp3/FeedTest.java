package com.renvolia.framework.model.okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvolia.framework.R;
import com.renvolia.framework.model.LoopbackServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Tells observers the root element's name and its "value" attribute, as "name=value".
     */
    private static class RootFeed extends Feed {
        Headers received;
        volatile Thread parseThread;

        @Override
        public void handleHeaders(Headers headers) {
            received = headers;
        }

        @Override
        public void parseData(InputSource is) {
            parseThread = Thread.currentThread();
            try {
                org.w3c.dom.Element root = builder.parse(is).getDocumentElement();
                setChanged();
                notifyObservers(root.getNodeName() + "=" + root.getAttribute("value"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> told = new CopyOnWriteArrayList<>();
    private LoopbackServer server;
    private RootFeed feed;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        feed = new RootFeed();
        feed.addObserver((o, arg) -> told.add(arg));
    }

    @After
    public void tearDown() {
        feed.stopFeed();
        server.close();
    }

    @Test
    public void loadFromResourceParsesTheRawResourceAndTellsObservers() {
        assertTrue(feed.loadFromResourceSingleThread(context, R.raw.android_config));
        assertEquals(1, told.size());
        assertEquals("config=", told.get(0));
    }

    @Test
    public void loadFetchesTheUrlWithTheFeedsHeadersAndPostDataAndTellsObservers() {
        server.serve("/feed", 200, "<station value=\"one\"/>");
        server.setResponseHeader("X-Authorization", "token-1");
        feed.addHeader("Accept", "text/xml");
        feed.addHeader("Authorization", "old");
        feed.replaceHeader("Authorization", "new");
        feed.addHeader("X-Gone", "1");
        feed.removeHeader("X-Gone");
        feed.setPostData(new FormBody.Builder().add("email", "a@b.c").build());
        feed.setUrl(server.url("/feed"));

        assertTrue(feed.load());

        assertEquals(1, told.size());
        assertEquals("station=one", told.get(0));
        LoopbackServer.Served request = server.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("email=a%40b.c", request.body);
        assertEquals("text/xml", request.headers.getFirst("Accept"));
        assertEquals(1, request.headers.get("Authorization").size());
        assertEquals("new", request.headers.getFirst("Authorization"));
        assertNull(request.headers.getFirst("X-Gone"));
        assertEquals("token-1", feed.received.get("X-Authorization"));

        feed.clearPostData();
        assertTrue(feed.load());
        assertEquals("GET", server.requests.get(1).method);
    }

    @Test
    public void startFeedLoadsOnItsOwnThreadOnceOrEveryIntervalUntilStopped() throws Exception {
        server.serve("/feed", 200, "<station value=\"one\"/>");
        CountDownLatch once = new CountDownLatch(1);
        feed.addObserver((o, arg) -> once.countDown());
        feed.setUrl(server.url("/feed"));
        feed.setUpdateInterval(-1);

        feed.startFeed();
        assertTrue(once.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), feed.parseThread);
        Thread.sleep(1500);
        assertEquals(1, server.hits("/feed"));

        CountDownLatch twice = new CountDownLatch(2);
        feed.addObserver((o, arg) -> twice.countDown());
        feed.setUpdateInterval(1);
        feed.startFeed();
        assertTrue(twice.await(5, TimeUnit.SECONDS));
        feed.stopFeed();
        int hits = server.hits("/feed");
        Thread.sleep(1500);
        assertEquals(hits, server.hits("/feed"));
    }

    @Test
    public void loadFromCacheParsesTheLastResponseThatLoaded() {
        server.serve("/feed", 200, "<station value=\"cached\"/>");
        feed.setUrl(server.url("/feed"));
        assertFalse(feed.loadFromCache());

        feed.setCache(context, true);
        assertFalse(feed.loadFromCache());
        assertTrue(feed.load());
        server.serve("/feed", 500, "<station value=\"error page\"/>");
        assertFalse(feed.load());
        told.clear();

        assertTrue(feed.loadFromCache());
        assertEquals("station=cached", told.get(0));
    }

    @Test
    public void failedLoadsTellObserversTheExceptionOnceTheyPassTheMaximum() throws Exception {
        server.serve("/broken", 500, "");
        feed.setUrl(server.url("/broken"));
        feed.setMaxLoadErrors(0);
        assertFalse(feed.load());
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof IOException);

        told.clear();
        RootFeed refused = new RootFeed();
        refused.addObserver((o, arg) -> told.add(arg));
        refused.setUrl(LoopbackServer.refusedUrl("/feed"));
        refused.setMaxLoadErrors(1);
        assertFalse(refused.load());
        assertTrue(told.isEmpty());
        assertFalse(refused.load());
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof IOException);

        // a one-shot feed tries once more within the maximum, then reports and ends
        told.clear();
        CountDownLatch reported = new CountDownLatch(1);
        feed.addObserver((o, arg) -> reported.countDown());
        feed.setUrl(server.url("/broken"));
        feed.setMaxLoadErrors(1);
        feed.setUpdateInterval(-1);
        feed.startFeed();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        Thread.sleep(1000);
        assertEquals(1 + 2, server.hits("/broken"));
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof IOException);
    }
}
