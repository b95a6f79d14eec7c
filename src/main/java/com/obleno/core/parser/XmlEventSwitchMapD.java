/*
 * Case-number table for XmlEventType switches, with start 1, next 2, text 3 and end 4, indexed by
 * ordinal.
 */
package com.obleno.core.parser;

import com.obleno.core.vast.XmlEventType;

/**
 * WhenMappings
 */
public abstract class XmlEventSwitchMapD {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[XmlEventType.values().length];
        iArr[XmlEventType.START_TAG_EVENT.ordinal()] = 1;
        iArr[XmlEventType.NEXT_TAG_EVENT.ordinal()] = 2;
        iArr[XmlEventType.TEXT_TAG_EVENT.ordinal()] = 3;
        iArr[XmlEventType.END_TAG_EVENT.ordinal()] = 4;
        // The field is assigned once, after the local array is fully filled.
        $EnumSwitchMapping$0 = iArr;
    }
}
