package com.welredor.android

/** The id of one view (a page or an ad) that its events share. */
data class ViewId(val value: String)
