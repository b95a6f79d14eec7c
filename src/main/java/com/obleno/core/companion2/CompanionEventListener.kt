package com.obleno.core.companion2

import android.net.Uri

/** What a companion's web content tells its view. */
internal interface CompanionEventListener {
    fun onClick(url: Uri)
    fun onContentFailedToLoad(errorCode: Int?, errorMessage: String?)
    fun onContentLoaded()
    fun onContentStartedLoading()
    fun onRenderProcessGone(didCrash: Boolean)
}
