/*
 * Builds the header map for an ad request from two global sources: the privacy-control consent
 * flag sets or removes Sec-GPC, and a known user agent adds User-Agent.
 */
package com.obleno.core.adrequest;

import com.obleno.common.CommonContext;
import com.obleno.core.OblenoCoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public abstract class AdRequestHeadersKt {

    public static final void addGlobalPrivacyControlHeader(Map<String, String> map, boolean enabled) {
        if (map == null) {
            return;
        }
        if (enabled) {
            map.put("Sec-GPC", "1");
        } else {
            map.remove("Sec-GPC");
        }
    }

    public static final void addUserAgentHeader(Map<String, String> map, String userAgent) {
        if (map == null) {
            return;
        }
        // A null or whitespace-only agent leaves any existing User-Agent entry in place rather
        // than removing it.
        if (!(userAgent == null || StringsKt.isBlank(userAgent))) {
            map.put("User-Agent", userAgent);
        }
    }

    public static final Map<String, String> constructAdRequestHeaders() {
        Map<String, String> mutableMap = new LinkedHashMap<>();
        addGlobalPrivacyControlHeader(mutableMap, OblenoCoreManager.INSTANCE.getGpcConsent());
        addUserAgentHeader(mutableMap, CommonContext.INSTANCE.getUserAgent());
        // Returns null, not an empty map, when GPC is off and no user agent is known.
        return mutableMap.isEmpty() ? null : mutableMap;
    }
}
