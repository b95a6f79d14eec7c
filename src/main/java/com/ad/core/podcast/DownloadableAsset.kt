package com.ad.core.podcast

import android.net.Uri

/** A podcast file that is downloaded for playback: where it comes from and where it is stored. */
class DownloadableAsset(val remoteUri: Uri, val localPath: String)
