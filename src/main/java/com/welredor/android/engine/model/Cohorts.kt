package com.welredor.android.engine.model

import com.welredor.queryengine.queries.QueryStates

/** The ids of the queries the user is in. */
fun QueryStates.cohorts(): List<String> = queries.filterValues { it.result }.keys.sorted()
