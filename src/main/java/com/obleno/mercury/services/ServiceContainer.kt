package com.obleno.mercury.services

import android.content.Context
import com.obleno.mercury.storage.MercuryDatabase

/** The event uploader's services, each made on first use. */
internal class ServiceContainer(context: Context) {
    val database: Lazy<MercuryDatabase> = lazy { MercuryDatabase(context) }
    val eventEncoder: Lazy<EventEncoder> = lazy { EventEncoder() }
    val httpTransport: Lazy<HttpTransport> = lazy { HttpTransport() }
}
