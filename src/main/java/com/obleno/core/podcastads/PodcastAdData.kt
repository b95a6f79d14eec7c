/*
 * Wraps one ad's module data and derives values from its first extension of type "AdServer": a
 * context, a companion zone id and a position parsed to a Double duration, alongside two mutable
 * fields.
 */
package com.obleno.core.podcastads

import android.net.Uri
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.common.extension.parseToDurationInDouble

data class PodcastAdData(val adData: AdDataForModules) {
    val extension: VastExtension? by lazy {
        adData.extensions.firstOrNull { it.type == "AdServer" }
    }
    /**
     * Read eagerly, so the lazy extension lookup already runs at construction.
     */
    val context: String? = extension?.adContext
    val companionZoneId: String? by lazy { extension?.companionZoneId }
    /**
     * Exposed as a Lazy field, so callers read position.value.
     */
    @JvmField val position: Lazy<Double?> = lazy { extension?.position?.let { it.parseToDurationInDouble() } }
    var hasCompanion: Boolean = false
    var directSelectionUri: Uri? = null
}
