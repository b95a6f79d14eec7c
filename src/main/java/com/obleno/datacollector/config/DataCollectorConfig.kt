package com.obleno.datacollector.config

import com.obleno.core.zc.model.ZCConfigMotionActivity

/** Where the collectors post (baseURL, each endpoint's name appended) and each collector's settings. */
data class DataCollectorConfig(
    val baseURL: String,
    val profile: ConfigProfile,
    val dynamic: ConfigDynamic,
    val polling: ConfigPolling,
    val motionActivity: ZCConfigMotionActivity
)
