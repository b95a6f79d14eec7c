package com.ad.core.adFetcher.model

class MediaFiles {
    var mediaFileList: MutableList<MediaFile>? = null
    var interactiveCreativeFiles: MutableList<InteractiveCreativeFile>? = null
    var xmlString: String? = null
}
