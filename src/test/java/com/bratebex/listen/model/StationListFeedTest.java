package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParseException;
import com.renvolia.framework.model.LoopbackServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The station list feed: parsed over HTTP, then looked up by id, code, name, split and brand.
 */
@RunWith(RobolectricTestRunner.class)
public class StationListFeedTest {

    private static final String STATIONS = "["
            + "{\"stationId\":1,\"stationCode\":\"kis\",\"stationName\":\"Kiss\",\"stationType\":\"radio\","
            + "\"stationStreamDelay\":12,\"premiumOnlyStation\":0,\"stationBrand\":{\"BrandCode\":\"KISS\"},"
            + "\"stationSplits\":[{\"stationId\":11,\"stationName\":\"Kiss North\"}],"
            + "\"stationNowPlaying\":{\"nowPlayingTrack\":\"Song\",\"nowPlayingArtist\":\"Band\"}},"
            + "{\"stationId\":2,\"stationCode\":\"kfr\",\"stationName\":\"Kiss Fresh\",\"stationType\":\"radio\","
            + "\"premiumOnlyStation\":1,\"stationBrand\":{\"BrandCode\":\"KISS\"},"
            + "\"stationOnAir\":{\"episodeTitle\":\"Breakfast\",\"episodeStart\":\"2000-01-01T06:00:00Z\",\"episodeDuration\":3600}}"
            + "]";

    private final List<Object> told = new CopyOnWriteArrayList<>();
    private LoopbackServer server;
    private StationListFeed feed;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        feed = new StationListFeed();
        feed.addObserver((o, arg) -> told.add(arg));
    }

    @After
    public void tearDown() {
        feed.stopFeed();
        server.close();
    }

    @Test
    public void loadParsesTheStationsAndFindsThemByIdCodeNameSplitAndBrand() {
        server.serve("/stationlist/GB", 200, STATIONS);
        feed.setUrl(server.url("/stationlist/GB"));
        assertTrue(feed.load());

        assertSame(feed.stations, told.get(0));
        assertTrue(feed.hasStations());
        StationListItem kiss = feed.getStationListItem("kis");
        assertSame(kiss, feed.getStationListItem("1"));
        assertSame(kiss, feed.getStationListItem(1));
        assertSame(kiss, feed.getStationListItemByName("kiss"));
        assertEquals("11", kiss.getId("Kiss North"));
        assertEquals("1", kiss.getId("Kiss South"));
        assertEquals(12, feed.getStationStreamDelaySecs("1"));
        assertEquals(0, feed.getStationStreamDelaySecs("nope"));
        assertEquals(2, feed.getStationsByBrand("KISS").size());
        assertEquals("KISS", feed.getStationBrandCodeByStationCode("kfr"));
        assertEquals(1, feed.getPremiumStations().size());
        assertEquals(2, feed.getPremiumStations().get(0).stationId);
    }

    @Test
    public void nowPlayingTextIsTheTrackElseACurrentShowOnly() {
        server.serve("/stationlist/GB", 200, STATIONS);
        feed.setUrl(server.url("/stationlist/GB"));
        assertTrue(feed.load());

        assertEquals("Song - Band", feed.getStationListItem(1).getTrackOrShowInfo());
        StationListItem fresh = feed.getStationListItem(2);
        assertTrue(fresh.hasShow());
        assertFalse(fresh.isShowValid());
        assertNull(fresh.getTrackOrShowInfo());
    }

    @Test
    public void badJsonTellsObserversTheErrorAndKeepsTheStations() {
        server.serve("/stationlist/GB", 200, STATIONS);
        feed.setUrl(server.url("/stationlist/GB"));
        assertTrue(feed.load());
        server.serve("/stationlist/GB", 200, "{\"stations\":");
        assertTrue(feed.load());

        assertTrue(told.get(1) instanceof JsonParseException);
        assertEquals(2, feed.getStations().size());
    }
}
