/*
 * Supplies a Moshi JSON adapter for PollingEndpointModel; each invocation builds a new Moshi
 * instance and adapter.
 */
package com.obleno.datacollector.endpoint

import com.obleno.datacollector.internal.model.PollingEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object PollingEndpointAdapterProvider : () -> JsonAdapter<PollingEndpointModel> {
    override fun invoke(): JsonAdapter<PollingEndpointModel> =
            Moshi.Builder().build().adapter(PollingEndpointModel::class.java)
}
