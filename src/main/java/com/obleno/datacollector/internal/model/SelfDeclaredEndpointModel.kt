package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile

/** What the self-declared endpoint receives: the header fields and the declared URL. */
data class SelfDeclaredEndpointModel(val headerFields: HeaderFieldsModel, val url: String?) {
    val protoStructure: Profile.SelfDeclaredEndpoint
        get() = Profile.SelfDeclaredEndpoint.newBuilder().also { b ->
            b.setHeaderFields(headerFields.protoStructure)
            url?.let { b.setUrl(it) }
        }.build()
}
