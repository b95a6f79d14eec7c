package com.obleno.core.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ad.core.adFetcher.model.Ad;
import com.ad.core.adFetcher.model.CompanionVast;
import com.ad.core.adFetcher.model.Creative;
import com.ad.core.adFetcher.model.Linear;
import com.ad.core.adFetcher.model.Tracking;
import com.ad.core.adFetcher.model.VastContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    private static final String VAST = "<?xml version=\"1.0\"?>\n"
            + "<VAST version=\"4.1\">\n"
            + " <Ad id=\"a1\" sequence=\"1\" adType=\"audio\">\n"
            + "  <InLine>\n"
            + "   <AdSystem version=\"2\">stand-in</AdSystem>\n"
            + "   <AdTitle>First</AdTitle>\n"
            + "   <Impression id=\"i1\"><![CDATA[http://h/imp?ad=a1]]></Impression>\n"
            + "   <Expires>60</Expires>\n"
            + "   <Creatives>\n"
            + "    <Creative id=\"c1\">\n"
            + "     <Linear skipoffset=\"00:00:05\">\n"
            + "      <Duration>00:00:15.500</Duration>\n"
            + "      <TrackingEvents>\n"
            + "       <Tracking event=\"firstQuartile\">http://h/t?e=q1</Tracking>\n"
            + "       <Tracking event=\"progress\" offset=\"25%\">http://h/t?e=p</Tracking>\n"
            + "      </TrackingEvents>\n"
            + "      <VideoClicks><ClickThrough>http://h/click</ClickThrough></VideoClicks>\n"
            + "      <MediaFiles>\n"
            + "       <MediaFile type=\"audio/mpeg\" bitrate=\"128\" delivery=\"progressive\">http://h/a1.mp3</MediaFile>\n"
            + "      </MediaFiles>\n"
            + "     </Linear>\n"
            + "    </Creative>\n"
            + "    <Creative id=\"c2\">\n"
            + "     <CompanionAds>\n"
            + "      <Companion width=\"300\" height=\"250\">\n"
            + "       <StaticResource creativeType=\"image/png\">http://h/c.png</StaticResource>\n"
            + "       <CompanionClickThrough>http://h/go</CompanionClickThrough>\n"
            + "       <TrackingEvents><Tracking event=\"creativeView\">http://h/t?e=cv</Tracking></TrackingEvents>\n"
            + "      </Companion>\n"
            + "     </CompanionAds>\n"
            + "    </Creative>\n"
            + "   </Creatives>\n"
            + "   <Extensions><Extension type=\"context\"><AdContext>ctx-1</AdContext><Position>00:01:00</Position></Extension></Extensions>\n"
            + "  </InLine>\n"
            + " </Ad>\n"
            + " <Ad id=\"a2\"><InLine><AdTitle>No impression</AdTitle><Creatives/></InLine></Ad>\n"
            + "</VAST>";

    @Test
    public void inlineAdParsesToTheModel() throws Exception {
        VastContainer container = new VastParser(VAST, false, false).parse();

        assertEquals("4.1", container.getVersion());
        // the second ad lacks impressions and creatives: dropped
        assertEquals(1, container.getAds().size());
        Ad ad = container.getAds().get(0);
        assertEquals("a1", ad.getId());
        assertEquals(Integer.valueOf(1), ad.getSequence());
        assertEquals(Ad.AdType.AUDIO, ad.adTypeEnumValue());
        assertEquals("stand-in", ad.getInLine().getAdSystem().getValue());
        assertEquals("http://h/imp?ad=a1", ad.getInLine().getImpressions().get(0).getValue());
        assertEquals(Integer.valueOf(60), ad.getInLine().getExpires());

        Linear linear = ad.getInLine().getCreatives().get(0).getLinear();
        assertEquals(15.5, linear.getDuration(), 0.0);
        assertEquals("http://h/a1.mp3", linear.getMediaFiles().getMediaFileList().get(0).getValue());
        assertEquals(Integer.valueOf(128), linear.getMediaFiles().getMediaFileList().get(0).getBitrate());
        assertEquals("http://h/click", linear.getVideoClicks().getClickThrough().getValue());
        assertEquals(2, linear.getTrackingEvents().size());
        assertEquals(Tracking.EventType.FIRST_QUARTILE, linear.getTrackingEvents().get(0).eventType());
        assertEquals(new Tracking.OffsetType.Percent(25), linear.getTrackingEvents().get(1).offsetType());
        assertTrue(linear.getXmlString().startsWith("<Linear skipoffset"));
        assertTrue(linear.getXmlString().endsWith("</Linear>"));

        Creative companionCreative = ad.getInLine().getCreatives().get(1);
        CompanionVast companion = companionCreative.getCompanionAds().getCompanionList().get(0);
        assertEquals(Integer.valueOf(300), companion.getWidth());
        assertEquals("http://h/c.png", companion.getStaticResources().get(0));
        assertEquals("http://h/go", companion.getCompanionClickThrough());
        assertEquals(Tracking.MetricType.COMPANION_AD_METRIC, companion.getTrackingEvents().get(0).getMetricType());

        assertEquals("ctx-1", ad.getInLine().getExtensions().get(0).getAdContext());
        assertEquals("00:01:00", ad.getInLine().getExtensions().get(0).getPosition());
    }

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theAdServersResponseParsesAndItsBeaconsAreRecorded() throws Exception {
        server = new StandInServer(0).start();
        VastContainer container = new VastParser(get(server.url() + "/obleno/vast?ads=2&type=audio"), false, false).parse();

        assertEquals(2, container.getAds().size());
        assertEquals("ob-101", container.getAds().get(0).getId());
        assertEquals("ob-102", container.getAds().get(1).getId());
        // ob-102 has no companion: its only creative is the linear one
        assertEquals(1, container.getAds().get(1).getInLine().getCreatives().size());
        Ad first = container.getAds().get(0);
        assertEquals(server.url() + "/obleno/media/ob-101.mp3",
                first.getInLine().getCreatives().get(0).getLinear().getMediaFiles().getMediaFileList().get(0).getValue());

        get(first.getInLine().getImpressions().get(0).getValue());
        get(first.getInLine().getCreatives().get(0).getLinear().getTrackingEvents().get(1).getValue());
        assertEquals("impression ob-101 -\ntrack ob-101 firstQuartile", get(server.url() + "/obleno/beacons"));

        // nothing left to serve: an empty VAST with its error URL
        VastContainer none = new VastParser(get(server.url() + "/obleno/vast?ads=1&type=video&exclude=ob-103"), false, false).parse();
        assertTrue(none.getAds().isEmpty());
        assertEquals(server.url() + "/obleno/error?code=[ERRORCODE]", none.getErrors().get(0));
    }

    @Test
    public void forceValidKeepsAnAdThatFailsTheChecks() throws Exception {
        String vast = "<VAST version=\"4.0\"><Ad id=\"x\"><InLine><AdTitle>t</AdTitle></InLine></Ad></VAST>";
        assertTrue(new VastParser(vast, false, false).parse().getAds().isEmpty());
        assertEquals("x", new VastParser(vast, false, true).parse().getAds().get(0).getId());
    }

    @Test
    public void aWrapperAdNeedsItsTagUri() throws Exception {
        String vast = "<VAST><Ad id=\"w\"><Wrapper><AdSystem>net</AdSystem><VASTAdTagURI><![CDATA[http://h/next]]></VASTAdTagURI>"
                + "<Impression>http://h/wi</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://h/ws</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad>"
                + "<Ad id=\"n\"><Wrapper><Impression>http://h/wi</Impression></Wrapper></Ad></VAST>";
        VastContainer container = new VastParser(vast, false, false).parse();
        assertEquals(1, container.getAds().size());
        Ad wrapper = container.getAds().get(0);
        assertNull(wrapper.getInLine());
        assertEquals("http://h/next", wrapper.getWrapper().getVastAdTagUri());
        assertEquals("http://h/wi", wrapper.getWrapper().getImpressions().get(0).getValue());
        // a wrapper's Linear keeps its tracking without media files
        assertEquals("http://h/ws", wrapper.getWrapper().getCreatives().get(0).getLinear().getTrackingEvents().get(0).getValue());
    }

    @Test
    public void malformedResponsesTakeTheErrorPaths() {
        assertThrows(VastParseException.class, () -> new VastParser("<VAST><Ad>", false, false).parse());
        assertThrows(VastParseException.class, () -> new VastParser("<html></html>", false, false).parse());
        assertThrows(VastFormatException.class, () -> new VastParser(
                "<VAST><Ad><InLine><Expires>soon</Expires></InLine></Ad></VAST>", false, false).parse());
    }

    @Test
    public void anInlineLinearWithoutMediaFilesIsDroppedUnlessStrict() throws Exception {
        String vast = "<VAST><Ad><InLine><Impression>http://h/i</Impression><Creatives><Creative>"
                + "<Linear><Duration>00:00:10</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>";
        assertTrue(new VastParser(vast, false, false).parse().getAds().isEmpty());
        Ad strict = new VastParser(vast, true, false).parse().getAds().get(0);
        assertNull(strict.getInLine().getCreatives().get(0).getLinear().getMediaFiles());
    }
}
