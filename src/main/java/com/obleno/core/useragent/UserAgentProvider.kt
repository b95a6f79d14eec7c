package com.obleno.core.useragent

import com.obleno.common.AdPlayer
import com.obleno.common.Utils

/**
 * The client user agent the [CLIENTUA] macro reports: the ad player's name and version, then the
 * system's agent.
 */
object UserAgentProvider {
    fun getClientUA(adPlayer: AdPlayer?): String =
        listOfNotNull(adPlayer?.let { "${it.name}/${it.version}" }, Utils.defaultUserAgent).joinToString(" ")
}
