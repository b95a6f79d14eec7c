package com.welredor.android.debug

import java.util.Date

/**
 * Debug event recording an identification that was published, together with the server's response.
 */
data class IdentityPublished(
    override val tag: String,
    override val alias: String,
    override val priority: Int?,
    override val time: Date,

    val serverResponse: ServerResponse
) : Identify
