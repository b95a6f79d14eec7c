package com.obleno.common

/** An SDK failure with its code. */
class SDKError(val sdkErrorCode: SDKErrorCode, message: String? = null) : Error(message ?: sdkErrorCode.name) {

    enum class SDKErrorCode(val rawValue: Int) {
        UNDEFINED(0),
        MALFORMED_URL(1),
        REQUEST_CANCELED(2),
        BAD_DATA_AFTER_SERIALIZATION(3),
        NO_ADS(4),
        NO_ADS_OR_ERRORS_IN_VAST(5),
        PLAYBACK_ERROR(6),
        PRE_CACHE_DOWNLOAD_FAILED(7),
        COMPANION_VIEW_FAILED_TO_LOAD_CONTENT(8)
    }
}
