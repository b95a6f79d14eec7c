package com.welredor.android

import android.content.Context
import android.net.Uri
import java.util.UUID

/**
 * The Welredor audience SDK: who the user is, the pages they view, and the cohorts they are in.
 */
class Welredor internal constructor(private val sdk: WelredorSdkImpl) : WelredorSdk by sdk {

    /** The aliases the user is known by; the back end answers with the user's id. */
    fun setIdentity(aliases: List<Alias>) = sdk.setIdentity(aliases)

    /** Starts tracking a page view; close the tracker when the page goes. */
    fun trackPage(properties: EventProperties?, title: String?, url: Uri?, referrer: Uri?): PageTracker =
        sdk.trackPage(properties, title, url, referrer)

    fun getCurrentCohorts(): List<String> = sdk.getCurrentCohorts()

    class Builder {
        private var context: Context? = null
        private var workspaceId: UUID? = null
        private var apiKey: UUID? = null
        private var baseUrl: String? = null

        fun context(context: Context): Builder = apply { this.context = context }

        fun workspaceId(workspaceId: UUID): Builder = apply { this.workspaceId = workspaceId }

        fun apiKey(apiKey: UUID): Builder = apply { this.apiKey = apiKey }

        /** The back end's address; without it nothing is fetched or sent. */
        fun baseUrl(baseUrl: String): Builder = apply { this.baseUrl = baseUrl }

        fun build(): Welredor {
            val context = requireNotNull(context) { "context is required" }
            return Welredor(
                WelredorSdkImpl(
                    context.applicationContext,
                    requireNotNull(workspaceId) { "workspaceId is required" }.toString(),
                    requireNotNull(apiKey) { "apiKey is required" }.toString(),
                    baseUrl
                )
            )
        }
    }
}
