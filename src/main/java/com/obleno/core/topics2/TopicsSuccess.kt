/*
 * Holds a successful topics result with status code 0; its toString lists the returned topics.
 */
package com.obleno.core.topics2

import androidx.privacysandbox.ads.adservices.topics.Topic

internal data class TopicsSuccess(val topics: List<Topic>) : TopicsResult(0) {
    override fun toString(): String {
        return "Success(topics=$topics)"
    }
}
