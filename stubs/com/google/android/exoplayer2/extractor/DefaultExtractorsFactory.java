// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served by any reachable registry): a type only.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
