package com.ad.core.utils.common

import android.content.Context
import android.content.pm.PackageManager
import com.ad.core.AdSDK

/** Permission checks on the application's context. */
object PermissionUtils {
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkSelfPermission(permission)

    fun checkCallingOrSelfPermission(context: Context, permission: String): Int =
        context.checkCallingOrSelfPermission(permission)

    /** Whether the SDK's application holds the permission; false without an application context. */
    fun getPermissionStatus(permission: String): Boolean =
        AdSDK.applicationContext?.let { checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED } ?: false
}
