package com.welredor.android.metrics

/** The public calls whose use the SDK counts. */
enum class ApiFunction {
    ADD_REACTION_SEGMENTS,
}
