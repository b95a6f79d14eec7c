/*
 * Widens AdBaseManager with the objects a module needs from an ad manager, all nullable except the
 * impression and tracking reporter. Through addAd a module can push its own ad data into the
 * manager, and ModuleManager forwards events only from managers of this type.
 */
package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.macro.MacroContext
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsLifecycle

interface AdBaseManagerForModules : AdBaseManager {
    val adBaseManagerAdapter: AdBaseManagerAdapter?
    val adPlayer: AdPlayer?
    val analyticsLifecycle: AnalyticsLifecycle?
    val impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting
    val macroContext: MacroContext?
    val palNonceHandler: PalNonceHandlerInterface?
    val videoViewId: Int?
    fun addAd(adData: AdDataForModules)
}
