package com.bratebex.listen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stream metadata: shoutcast key='value' items, the ad break data in the title, the cast and HLS
 * forms.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaDataTest {

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void shoutcastItemsGiveTitleUrlEventAndAdFields() {
        HashMap<String, String> m = MetaData.parseMetaData("StreamTitle='Mara Quinn - Lamplight';"
                + "StreamUrl='http://example.com/events/ev42';durationMilliseconds='30000';"
                + "insertionType='preroll';adId='ad7';metadata='oblenoContext=abc'");
        assertEquals("Mara Quinn - Lamplight", m.get("streamTitle"));
        assertEquals("http://example.com/events/ev42", m.get("streamUrl"));
        assertEquals("ev42", m.get("eventId"));
        assertEquals("30000", m.get("durationMilliseconds"));
        assertEquals("preroll", m.get("insertionType"));
        assertEquals("ad7", m.get("adId"));
        assertEquals("oblenoContext=abc", m.get("oblenoContext"));

        HashMap<String, String> timed = MetaData.parseMetaData("StreamTitle='It''s';StreamUrl='Type=song&Time=42'");
        assertEquals("It''s", timed.get("streamTitle"));
        assertEquals("42", timed.get("time"));
        assertFalse(timed.containsKey("streamUrl"));

        assertTrue(MetaData.parseMetaData(null).isEmpty());
    }

    @Test
    public void adTitleDecodesItsBase64Parts() {
        HashMap<String, String> m = MetaData.parseMetaData("StreamTitle='adwData="
                + b64("duration=15000") + "," + b64("ctx=c1") + "," + b64("a=b=c") + "'");
        assertEquals("15000", m.get("durationMilliseconds"));
        assertEquals("c1", m.get("oblenoContext"));
        assertEquals("midroll", m.get("insertionType"));
    }

    @Test
    public void castAndHlsForms() {
        HashMap<String, String> cast = MetaData.parseChromecastMetaData(
                "{\"metadata-list\":[{\"metadata\":\"title=\\\"old\\\"\"},{\"metadata\":\"title=\\\"Now\\\",url=\\\"http://e/x\\\"\"}]}");
        assertEquals("Now", cast.get("streamTitle"));
        assertEquals("http://e/x", cast.get("streamUrl"));
        assertNull(MetaData.parseChromecastMetaData("{\"metadata-list\":[]}"));

        assertEquals("http://e/ad", MetaData.parseHLSMetaData("id:WXXX value=http://e/ad").get("streamUrl"));
        assertTrue(MetaData.parseHLSMetaData("id:TIT2 x").isEmpty());
        assertNull(MetaData.parseHLSMetaData("id:WXXX none"));
    }
}
