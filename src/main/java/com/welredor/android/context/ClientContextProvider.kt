package com.welredor.android.context

import com.welredor.android.event.api.model.ClientInfo

/** The client context events are sent with. */
interface ClientContextProvider {
    fun clientInfo(): ClientInfo
}
