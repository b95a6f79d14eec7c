package com.obleno.datacollector.activity

/** Told when the activity transition updates were switched on or off (or failed to be). */
interface ActivityListener {
    fun onActivityTransitionsUpdated()
}
