package com.ad.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

/** The DVR buffer info of live stream metadata, read through Moshi's generated-adapter lookup. */
public class DvrMetadataTest {

    private final JsonAdapter<DvrBufferInfo> adapter = new Moshi.Builder().build().adapter(DvrBufferInfo.class);

    @Test
    public void bufferInfoReadsAndWritesItsThreeFields() throws Exception {
        DvrBufferInfo info = adapter.fromJson("{\"start\": 5, \"unknown\": [1], \"max-buffer-size\": 3600, \"latest\": 9, \"latest\": 12}");
        // unknown keys are skipped, a repeated key keeps the last value
        assertEquals(new DvrBufferInfo(3600L, 5L, 12L), info);
        assertEquals("{\"max-buffer-size\":3600,\"start\":5,\"latest\":12}", adapter.toJson(info));
    }

    @Test
    public void aMissingOrNullFieldIsRejected() {
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"max-buffer-size\": 1, \"start\": 2}"));
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"max-buffer-size\": 1, \"start\": null, \"latest\": 3}"));
    }
}
