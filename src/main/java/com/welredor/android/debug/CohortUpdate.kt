/*
 * Records the full list of current cohorts at one moment.
 */
package com.welredor.android.debug

import java.util.Date

internal data class CohortUpdate(val currentCohorts: List<String>, override val time: Date) : DebugAction
