package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
 * The init document: settings, sign-in incentive, user and stations with their splits, then the
 * lookups by id, split, name and brand; an error document.
 */
@RunWith(RobolectricTestRunner.class)
public class InitFeedTest {

    static final String INIT = "<init app=\"cly\">\n"
            + " <settings appLanguage=\"en\" autoplay=\"false\" shouldNag=\"true\" deeplink=\"cly://shows\"/>\n"
            + " <signInIncentive signInIncentiveBenefit1=\"Save shows\" signInIncentiveTotalSkips=\"3\"/>\n"
            + " <user id=\"u7\" name=\"Ann\" loggedIn=\"true\"/>\n"
            + " <station id=\"rsf\" name=\"Riverside FM\" brand=\"RIV\" stationFeatured=\"1\""
            + " highQualityStreamUrl=\"http://s/rsf/hq.mp3\" lowQualityStreamUrl=\"http://s/rsf/sq.mp3\"/>\n"
            + " <station id=\"hbh\" name=\"Harbour Hits\" brand=\"HAR\" stationFeatured=\"0\">\n"
            + "  <location id=\"hbh-n\" name=\"Harbour North\" highQualityStreamUrl=\"http://s/hbh-n/hq.mp3\"/>\n"
            + "  <location id=\"hbh-s\" name=\"Harbour South\" highQualityStreamUrl=\"http://s/hbh-s/hq.mp3\"/>\n"
            + " </station>\n"
            + "</init>\n";

    private final List<Object> told = new CopyOnWriteArrayList<>();
    private LoopbackServer server;
    private InitFeed feed;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        feed = new InitFeed();
        feed.addObserver((o, arg) -> told.add(arg));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void loadParsesTheDocumentAndFindsStationsByIdSplitNameAndBrand() {
        server.serve("/init/", 200, INIT);
        feed.setUrl(server.url("/init/"));
        assertTrue(feed.load());

        assertSame(feed, told.get(0));
        assertTrue(feed.dataParsed);
        assertFalse(feed.error);
        assertEquals("en", feed.settingsItem.appLanguage);
        assertFalse(feed.settingsItem.autoplay);
        assertTrue(feed.settingsItem.shouldNag);
        assertEquals("cly://shows", feed.settingsItem.deeplink);
        assertEquals(3, feed.getSignInIncentiveItem().getTotalSkips());
        assertTrue(feed.isUserLoggedIn());
        assertEquals("u7", feed.getUserId());

        assertEquals(2, feed.getStations().size());
        assertEquals("RIV", feed.getBrandCode());
        StationItem rsf = feed.getStation("rsf");
        assertEquals("http://s/rsf/hq.mp3", rsf.getHqUrl());
        assertTrue(rsf.isFeatured());
        StationItem harbour = feed.getStation("hbh-s");
        assertSame(feed.getStation(1), harbour);
        assertEquals("Harbour South", harbour.getName());
        assertEquals("http://s/hbh-s/hq.mp3", harbour.getHqUrl());
        assertSame(harbour, feed.getRootStationForSplit("hbh-n"));
        assertSame(harbour, feed.getRootStationByName("harbour hits"));
        assertTrue(feed.containsStation("hbh-n"));
        assertFalse(feed.containsStation("xyz"));
        assertNull(feed.getStation("xyz"));
        assertNull(feed.getRootStation("hbh-n"));
    }

    @Test
    public void anErrorDocumentKeepsTheStationsAndTellsItsMessage() {
        server.serve("/init/", 200, INIT);
        feed.setUrl(server.url("/init/"));
        assertTrue(feed.load());
        server.serve("/login/", 200, "<error message=\"Wrong password\"/>");
        feed.setUrl(server.url("/login/"));
        assertTrue(feed.load());

        assertTrue(feed.error);
        assertEquals("Wrong password", feed.toastMessage);
        assertEquals(2, feed.getStations().size());

        server.serve("/broken/", 200, "<init><station");
        feed.setUrl(server.url("/broken/"));
        feed.load();
        assertTrue(told.get(told.size() - 1) instanceof Exception);
        assertFalse(feed.dataParsed);
    }
}
