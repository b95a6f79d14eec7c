package com.welredor.android.internal.errorreporting.db

import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.network.Api
import com.welredor.android.network.toJsonElement
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * The reported errors, kept by the back end: each report drops the user's errors from before
 * [since] and is kept only while fewer than quota remain.
 */
internal class ErrorDao(private val api: Api) {

    /** The kept error's id, or null when the quota was reached. */
    suspend fun cullAndAttemptToReportError(error: ErrorEntity, since: Date, quota: Int): Long? =
        withContext(Dispatchers.IO) {
            val body = mapOf(
                "hostPlatform" to error.hostPlatform,
                "sdkVersion" to error.sdkVersion,
                "scriptUrl" to error.scriptUrl,
                "jsVersion" to error.jsVersion,
                "createdAt" to error.createdAt.time,
                "userId" to error.userId,
                "errorMessage" to error.errorMessage,
                "throwableStacktrace" to error.throwableStacktrace,
                "additionalDetails" to error.additionalDetails,
                "hostApp" to mapOf("appId" to error.hostApp.appId, "packageVersion" to error.hostApp.packageVersion),
                "hostDeviceAndOsVersion" to error.hostDeviceAndOsVersion,
                "since" to since.time,
                "quota" to quota,
            )
            try {
                Json.parseToJsonElement(api.post("errors", body.toJsonElement())).jsonObject.getValue("id").jsonPrimitive.long
            } catch (e: Api.HttpException) {
                if (e.code == QUOTA_REACHED) null else throw e
            }
        }

    private companion object {
        const val QUOTA_REACHED = 429
    }
}
