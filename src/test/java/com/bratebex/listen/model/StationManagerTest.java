package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Station changes, next and previous over the app's stations, and the hourly skip limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenMainApplication.class)
public class StationManagerTest {

    private ListenMainApplication app;

    @Before
    public void setUp() {
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        app.initFeed = new InitFeed();
        app.initFeed.parseData(new ByteArrayInputStream(InitFeedTest.INIT.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void nextAndPreviousMoveRoundTheStationsAndChangesAreRemembered() {
        StationManager manager = StationManager.getInstance();
        manager.init();
        assertEquals("rsf", app.currentStation.getId());

        manager.next();
        assertEquals("hbh", app.currentStation.getRootAttribute("id"));
        manager.next();
        assertEquals("rsf", app.currentStation.getId());
        manager.previous();
        assertEquals("hbh", app.currentStation.getRootAttribute("id"));
        manager.previous();
        assertEquals("rsf", app.currentStation.getId());
        assertEquals("rsf", app.settings.getString("lastPlayedStationId"));

        manager.changeStation(app.initFeed.getStation("hbh-s"), false);
        assertEquals("hbh-s", app.currentStation.getId());
        assertEquals("hbh-s", app.settings.getString("lastPlayedStationId"));
        assertFalse(app.isPlaying());
        assertFalse(manager.isHls());
        assertTrue(manager.isLive());
        assertFalse(manager.isPremium());
        manager.next();
        assertSame(app.initFeed.getStation(0), app.currentStation);
    }

    @Test
    public void sixSkipsAnHourUntilTheWindowIsReset() {
        StationSkipManager skips = StationSkipManager.getInstance();
        assertEquals(StationSkipManager.DEFAULT_SKIPS, skips.getSkipsAvailable());
        skips.startSkipLimitTimer();
        for (int i = 0; i < 6; i++) {
            skips.decrementSkipsAvailable();
        }
        assertEquals(0, skips.getSkipsAvailable());
        skips.startSkipLimitTimer();
        assertEquals(0, skips.getSkipsAvailable());
        skips.resetSkipsAvailable();
        assertEquals(6, skips.getSkipsAvailable());
        skips.cancelSkipLimitTimer();
    }
}
