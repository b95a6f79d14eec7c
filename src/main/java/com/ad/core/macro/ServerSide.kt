package com.ad.core.macro

/**
 * Who makes the ad request, as the [SERVERSIDE] macro reports it.
 */
enum class ServerSide(val rawValue: Int) {
    CLIENT(0),
    SERVER_ON_BEHALF_OF_A_CLIENT(1),
    SERVER_ON_OWN_BEHALF(2)
}
