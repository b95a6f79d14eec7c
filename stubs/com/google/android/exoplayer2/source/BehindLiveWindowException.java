// Stand-in for ExoPlayer 2's BehindLiveWindowException (not served by any reachable registry): a type only; the stand-in never throws it.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
