package com.obleno.common.macro

/**
 * The VAST error codes the SDK reports through the [ERRORCODE] macro of error URLs.
 */
enum class VASTErrorCode(private val code: Int, private val description: String) {
    NO_ADS_VAST_RESPONSE(303, "No ads VAST response after one or more wrappers"),
    GENERAL_LINEAR_ERROR(400, "General linear error. Media player is unable to display the linear ad"),
    FILE_NOT_FOUND(401, "File not found. Unable to find linear/mediaFile from URI");

    fun toInt(): Int = code

    fun errorDescription(): String = description
}
