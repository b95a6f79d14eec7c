/*
 * Orders ad event positions by their whenToFire value, in ascending order.
 */
package com.obleno.core.playback;

import com.ad.core.adBaseManager.AdEvent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PositionComparator implements Comparator<AdEvent.Type.Position> {
    @Override
    public final int compare(AdEvent.Type.Position position1, AdEvent.Type.Position position2) {
        // compareValues ranks null below any value, so positions with no fire time sort first.
        return ComparisonsKt.compareValues(position1.whenToFire$obleno_core_release(), position2.whenToFire$obleno_core_release());
    }
}
