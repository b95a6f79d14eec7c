package com.obleno.datacollector.endpoint

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigSelfDeclared
import com.obleno.datacollector.internal.model.SelfDeclaredEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Posts self-declared data to "<baseURL>selfDeclared" when the config enables it, logging start,
 * finish or error under the "selfDeclared" tag.
 */
class SelfDeclaredCaller constructor(
    internal val baseURL : String,
    internal val zcConfigSelfDeclared : ConfigSelfDeclared,
    internal val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    internal val selfDeclaredModelJsonAdapter: JsonAdapter<SelfDeclaredEndpointModel> by lazy {
        Moshi
            .Builder()
            .build()
            .adapter(SelfDeclaredEndpointModel::class.java)
    }

    fun cleanup() {
    }

    private suspend fun makeSelfDeclaredCallSuspendable(
        selfDeclaredUrlString: String?,
        selfDeclaredId: String?,
        hasApprovedGAID: Boolean,
    ) {
        // A blank base URL is logged as malformed before the enabled check, so it is reported even
        // when the feature is off.
        if (baseURL.isBlank()) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "selfDeclared")
            return
        }

        if (!zcConfigSelfDeclared.enabled) {
            return
        }

        DataCollectorManager.analyticsLogStart("selfDeclared")

        var baseUrl = baseURL
        if (baseUrl.isNotEmpty() && baseUrl.last() != '/') {
            baseUrl += '/'
        }

        val (success, headers, body) = constructHeadersAndBodyTask(selfDeclaredId, hasApprovedGAID, selfDeclaredUrlString)
        // Serialization failure is logged and nothing is sent.
        if (!success) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "selfDeclared")
            return
        }
        // POST with a 60000 ms timeout.
        val task = URLDataTask(baseUrl + "selfDeclared", Utils.HttpMethodEnum.POST, headers, body,60000)
        when (val result = task.executeSuspendingCall(coroutineDispatcher)) {
            is ResultIO.Success -> {
                DataCollectorManager.analyticsLogFinish("selfDeclared")
            }
            else -> {
                // Failures that are not an SDKError are logged with a null error code.
                DataCollectorManager.analyticsLogError((result.failure as? SDKError)?.sdkErrorCode, "selfDeclared")
            }
        }
    }

    /**
     * Builds headers and body on the injected dispatcher; the Boolean is false when building
     * failed.
     */
    internal suspend fun constructHeadersAndBodyTask(
        selfDeclaredId: String?,
        hasApprovedGAID: Boolean,
        selfDeclaredUrlString: String?,
    ): Triple<Boolean, Map<String, String>, ByteArray> = withContext(coroutineDispatcher) {
        return@withContext SelfDeclaredRequestBuilder(this@SelfDeclaredCaller, selfDeclaredId, selfDeclaredUrlString, hasApprovedGAID).buildRequest()
    }


    @Suppress("unused")
    fun makeCall(selfDeclaredUrlString: String, selfDeclaredId: String?, hasApprovedGAID: Boolean) {
        makeSelfDeclaredCall(selfDeclaredUrlString, selfDeclaredId, hasApprovedGAID)
    }

    internal fun makeSelfDeclaredCall(selfDeclaredUrlString: String, selfDeclaredId: String?, hasApprovedGAID: Boolean) {
        // Each call gets its own scope with a SupervisorJob and an exception handler that discards
        // errors, so a thrown exception never reaches the caller or cancels other calls.
        CoroutineScope(SupervisorJob() + coroutineDispatcher + CoroutineExceptionHandler { _, _ -> }).launch {
            makeSelfDeclaredCallSuspendable(selfDeclaredUrlString, selfDeclaredId, hasApprovedGAID)
        }
    }




    companion object

}
