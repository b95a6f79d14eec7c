package com.welredor.android.internal.errorreporting.db.model

import java.util.Date

/** An error of the SDK as reported. */
data class ErrorEntity(
    val hostPlatform: String,
    val sdkVersion: String,
    val scriptUrl: String?,
    val jsVersion: String?,
    val createdAt: Date,
    val userId: String,
    val errorMessage: String,
    val throwableStacktrace: String?,
    val additionalDetails: String?,
    val hostApp: HostApp,
    val hostDeviceAndOsVersion: String,
)

data class HostApp(val appId: String?, val packageVersion: String?)
