package com.obleno.common

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.webkit.MimeTypeMap
import com.ad.core.macro.MacroContext
import java.io.PrintWriter
import java.io.StringWriter

object Utils {
    enum class HttpMethodEnum {
        GET,
        POST
    }

    val defaultUserAgent: String
        get() = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"

    val uptimeMillis: Long
        get() = SystemClock.uptimeMillis()

    val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    val androidSdkVersion: Int
        get() = Build.VERSION.SDK_INT

    fun getPackageVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun getPackageVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /** A content or file URI (or one without a scheme) names a local resource. */
    fun isLocalResource(uri: Uri): Boolean =
        uri.scheme == null || uri.scheme == ContentResolver.SCHEME_CONTENT || uri.scheme == ContentResolver.SCHEME_FILE ||
            uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE

    /** The MIME type of a local resource through the content resolver, of a remote one from its extension. */
    fun getMimeType(context: Context, uri: Uri): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.getType(uri)
        } else {
            MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.lowercase()?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
        }

    fun printStackTraceInString(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /** A copy that later updates of either context leave the other unchanged. */
    fun deepCopy(macroContext: MacroContext?): MacroContext? = macroContext?.copy()
}
