package com.welredor.android.event.api.model

/** Where an event happened: the page's title, address and referrer, on which client. */
data class ClientInfo(
    val title: String? = null,
    val url: String? = null,
    val referrer: String? = null,
    val type: String = "android",
)
