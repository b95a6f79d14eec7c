package com.renvolia.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        server.serve("/live.pls", 200, "[playlist]\n"
                + "File1=http://ads.example/preroll.mp3\n"
                + "Title1=Advert\n"
                + "Length1=-1\n"
                + "File2=http://stream.example/live.aac\n"
                + "NumberOfEntries=2\n");
        server.serve("/live.m3u", 200, "#EXTM3U\n"
                + "#EXTINF:-1,Live\n"
                + "http://stream.example/live.mp3\n");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void resolvesPlsAndM3uPlaylists() {
        PlayList pls = new PlayList();
        assertTrue(pls.parse(server.url("/live.pls")));
        assertEquals("http://ads.example/preroll.mp3", pls.getAdvert().file);
        assertEquals("http://stream.example/live.aac", pls.getStream().file);

        PlayList m3u = new PlayList();
        assertTrue(m3u.parse(server.url("/live.m3u")));
        assertNull(m3u.getAdvert());
        assertEquals("http://stream.example/live.mp3", m3u.getStream().file);

        PlayList direct = new PlayList();
        assertTrue(direct.parse("http://stream.example/live.aac"));
        assertEquals("http://stream.example/live.aac", direct.getStream().file);
    }

    @Test
    public void anUnreachablePlaylistGivesNoStream() throws IOException {
        PlayList pls = new PlayList();
        assertFalse(pls.parse(LoopbackServer.refusedUrl("/live.pls")));
        assertNull(pls.getStream());

        PlayList m3u = new PlayList();
        assertFalse(m3u.parse(LoopbackServer.refusedUrl("/live.m3u")));
        assertNull(m3u.getStream());
    }
}
