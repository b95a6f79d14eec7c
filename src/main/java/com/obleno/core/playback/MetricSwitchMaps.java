/*
 * Three ordinal-indexed switch tables for playback: MetricType (linear 1, companion 2),
 * AssetQuality (AUTO only, as 1) and AdCompanionResourceType (HTML 1, image 2, iframe 3).
 */
package com.obleno.core.playback;

import com.ad.core.adFetcher.model.Tracking;
import com.ad.core.cache.AssetQuality;
import com.ad.core.companion.AdCompanionResourceType;

public abstract class MetricSwitchMaps {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0 = new int[Tracking.MetricType.values().length];
        $EnumSwitchMapping$0[Tracking.MetricType.LINEAR_AD_METRIC.ordinal()] = 1;
        $EnumSwitchMapping$0[Tracking.MetricType.COMPANION_AD_METRIC.ordinal()] = 2;

        $EnumSwitchMapping$1 = new int[AssetQuality.values().length];
        // Every quality other than AUTO reads 0, so a switch on this table sends them all through
        // its default branch.
        $EnumSwitchMapping$1[AssetQuality.AUTO.ordinal()] = 1;

        $EnumSwitchMapping$2 = new int[AdCompanionResourceType.values().length];
        $EnumSwitchMapping$2[AdCompanionResourceType.HTML.ordinal()] = 1;
        $EnumSwitchMapping$2[AdCompanionResourceType.IMAGE.ordinal()] = 2;
        $EnumSwitchMapping$2[AdCompanionResourceType.I_FRAME.ordinal()] = 3;
    }
}
