package com.obleno.core.zc.model

/** The motion activity part of the ZC config: how many activity transitions one poll carries at most. */
data class ZCConfigMotionActivity(val pollingLimit: Int)
