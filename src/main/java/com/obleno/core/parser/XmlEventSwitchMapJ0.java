/*
 * Table giving each XmlEventType ordinal its switch case, counting start, next, text and end tags
 * as 1 through 4.
 */
package com.obleno.core.parser;

import com.obleno.core.vast.XmlEventType;

/**
 * WhenMappings
 */
public abstract class XmlEventSwitchMapJ0 {
    /**
     * One slot per event type; any slot left unset reads 0, the default case.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[XmlEventType.values().length];
        $EnumSwitchMapping$0[XmlEventType.START_TAG_EVENT.ordinal()] = 1;
        $EnumSwitchMapping$0[XmlEventType.NEXT_TAG_EVENT.ordinal()] = 2;
        $EnumSwitchMapping$0[XmlEventType.TEXT_TAG_EVENT.ordinal()] = 3;
        $EnumSwitchMapping$0[XmlEventType.END_TAG_EVENT.ordinal()] = 4;
    }
}
