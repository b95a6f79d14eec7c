/*
 * Orders PodcastAdData items by the Double in their position, treating a null value as -1.0 so
 * those items sort before any non-negative position.
 */
package com.obleno.core.adbreak;

import com.obleno.core.podcastads.PodcastAdData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator implements Comparator {
    @Override
    public final int compare(Object v1, Object v2) {
        PodcastAdData it = (PodcastAdData) v1;
        Double d = (Double) it.position.getValue();
        double d2 = -1.0d;
        if (d == null) {
            d = Double.valueOf(-1.0d);
        }
        Double valueOf = Double.valueOf(d.doubleValue());
        PodcastAdData it2 = (PodcastAdData) v2;
        Double d3 = (Double) it2.position.getValue();
        // A missing second position stays -1.0; e.g. null against 3.5 compares -1.0 with 3.5 and
        // gives a negative result.
        if (d3 != null) {
            d2 = d3.doubleValue();
        }
        return ComparisonsKt.compareValues(valueOf, Double.valueOf(d2));
    }
}
