/*
 * Maps MergeType ordinals to switch cases, with OVERRIDE as 1 and UNION as 2.
 */
package com.obleno.core.topics3;

import com.obleno.core.topics2.MergeType;

/**
 * WhenMappings
 */
public abstract class MergeTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[MergeType.values().length];
        $EnumSwitchMapping$0[MergeType.OVERRIDE.ordinal()] = 1;
        $EnumSwitchMapping$0[MergeType.UNION.ordinal()] = 2;
    }
}
