package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Deep links: the host names the action, any other host is a station code; the path gives the
 * item and whether to play it, the query a web address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {

    private final DeepLinkManager manager = DeepLinkManager.getInstance();

    @After
    public void tearDown() {
        manager.clearLink();
    }

    private DeepLink link(String uri) {
        manager.setLink(Uri.parse(uri));
        return manager.getDeepLink();
    }

    @Test
    public void hostsMapToTheirActionsAndOtherHostsToStationCodes() {
        String[][] cases = {
                {"home", "HOME"}, {"shows", "SHOWS"}, {"queue", "QUEUE"}, {"mylist", "MY_LIST"},
                {"settings", "SETTINGS"}, {"listenagain", "LISTEN_AGAIN"}, {"boxset", "BOX_SET"},
                {"podcast", "PODCAST"}, {"radio", "RADIO"}, {"web", "WEB"}, {"login", "LOGIN"},
                {"brand", "BRAND"}, {"premium", "PREMIUM"}, {"event", "EVENT"}, {"alexa-flow", "ALEXA_FLOW"},
                {"rsf", "STATION_CODE"}};
        for (String[] c : cases) {
            assertEquals(c[0], DeepLinkActionType.valueOf(c[1]), link("listen://" + c[0] + "/x").action);
        }
    }

    @Test
    public void pathGivesItemAndPlayAndQueryGivesTheDecodedUrl() {
        DeepLink station = link("listen://rsf");
        assertEquals("rsf", station.segment1);
        assertTrue(station.play);

        DeepLink show = link("listen://listenagain/42/7/play");
        assertEquals("42", show.segment1);
        assertEquals("7", show.segment2);
        assertTrue(show.play);

        DeepLink brand = link("listen://brand/RIV");
        assertEquals("RIV", brand.segment1);
        assertFalse(brand.play);
        assertNull(brand.getUrl());

        DeepLink web = link("listen://web/page?url=http%3A%2F%2Fexample.com%2Fa%3Fb%3Dc");
        assertEquals("http://example.com/a?b=c", web.getUrl());
        assertTrue(manager.hasLink());
    }
}
