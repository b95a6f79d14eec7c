// Stand-in for ExoPlayer 2's AnalyticsListener (not served by any reachable registry): a type only; this project overrides none of its callbacks.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
