package com.obleno.interactivead.internal.model

/**
 * An in-app button of an interactive ad; the ids of the buttons count up from one shared value.
 */
class InAppButton {
    companion object {
        var currentInt: Int = 0
    }
}
