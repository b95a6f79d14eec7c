package com.renvolia.framework.player;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

/**
 * The extractors for progressive live streams (AAC+, MP3).
 */
public class AimExtractorsFactory extends DefaultExtractorsFactory {
}
