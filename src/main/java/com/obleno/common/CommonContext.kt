package com.obleno.common

import android.annotation.SuppressLint
import android.content.Context
import com.obleno.common.analytics.AnalyticsCollector

/**
 * What the SDK's parts share once AdSDK is initialized: the application context, the analytics
 * collector and whether the app is in the foreground.
 */
@SuppressLint("StaticFieldLeak")
object CommonContext {
    private var mainContext: Context? = null
    private var analyticsCollector: AnalyticsCollector? = null
    private var inForeground = false

    val context: Context
        get() = mainContext ?: throw IllegalStateException("AdSDK is not initialized")

    val analytics: AnalyticsCollector?
        get() = analyticsCollector

    val isInForeground: Boolean
        get() = inForeground

    val userAgent: String
        get() = Utils.defaultUserAgent

    fun setMainContext(context: Context?) {
        mainContext = context?.applicationContext ?: context
    }

    fun setAnalytics(analytics: AnalyticsCollector?) {
        analyticsCollector = analytics
    }

    fun setIsInForeground(isInForeground: Boolean) {
        inForeground = isInForeground
    }
}
