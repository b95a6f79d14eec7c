package com.obleno.core.adFetcher

import com.ad.core.utils.common.PermissionUtils

/**
 * The permissions the SDK's data collection looks at, as one flag a permission ('1' granted, '0' not),
 * in the order of [PERMISSIONS].
 */
object PermissionsEncoder {
    internal val PERMISSIONS = listOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION",
        "android.permission.ACTIVITY_RECOGNITION",
        "android.permission.RECORD_AUDIO",
        "android.permission.READ_PHONE_STATE",
        "android.permission.BLUETOOTH_CONNECT"
    )

    fun getOblenoPermissionsString(): String =
        PERMISSIONS.joinToString("") { if (PermissionUtils.getPermissionStatus(it)) "1" else "0" }
}
