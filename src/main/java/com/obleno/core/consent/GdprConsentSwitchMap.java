/*
 * Turns each GDPRConsent ordinal into a switch case: not applicable 1, not asked 2, granted 3,
 * denied 4; unlisted constants read 0.
 */
package com.obleno.core.consent;

import com.obleno.core.privacy.GDPRConsent;

public abstract class GdprConsentSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[GDPRConsent.values().length];
        $EnumSwitchMapping$0[GDPRConsent.NOT_APPLICABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[GDPRConsent.NOT_ASKED.ordinal()] = 2;
        $EnumSwitchMapping$0[GDPRConsent.GRANTED.ordinal()] = 3;
        $EnumSwitchMapping$0[GDPRConsent.DENIED.ordinal()] = 4;
    }
}
