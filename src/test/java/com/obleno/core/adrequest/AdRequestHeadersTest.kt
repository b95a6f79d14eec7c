package com.obleno.core.adrequest

import com.obleno.common.CommonContext
import com.obleno.core.OblenoCoreManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An ad request's headers follow the Global Privacy Control consent the SDK is given. */
@RunWith(RobolectricTestRunner::class)
class AdRequestHeadersTest {

    @After
    fun reset() {
        OblenoCoreManager.gpcConsent = false
    }

    @Test
    fun theGpcHeaderGoesOnlyWithTheConsentAndBeforeTheUserAgent() {
        OblenoCoreManager.gpcConsent = true
        val headers = AdRequestHeadersKt.constructAdRequestHeaders()
        assertEquals(listOf("Sec-GPC" to "1", "User-Agent" to CommonContext.userAgent), headers.toList())

        OblenoCoreManager.gpcConsent = false
        assertEquals(listOf("User-Agent" to CommonContext.userAgent), AdRequestHeadersKt.constructAdRequestHeaders().toList())
        // switching it off takes an earlier header away
        AdRequestHeadersKt.addGlobalPrivacyControlHeader(headers, false)
        assertEquals(setOf("User-Agent"), headers.keys)
    }
}
