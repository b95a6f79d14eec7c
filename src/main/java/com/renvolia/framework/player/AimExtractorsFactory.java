package com.renvolia.framework.player;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

/**
 * The extractors for progressive live streams (AAC+, MP3).
 */
public class AimExtractorsFactory implements ExtractorsFactory {
    private final DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();

    @Override
    public Extractor[] createExtractors() {
        return extractors.createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return extractors.createExtractors(uri, responseHeaders);
    }
}
