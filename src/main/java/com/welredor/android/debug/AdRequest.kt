/*
 * Records one ad request with its provider, attached cohorts and time.
 */
package com.welredor.android.debug

import java.util.Date

internal data class AdRequest(val provider: String, val cohortsAttached: List<String>, override val time: Date) : DebugAction
