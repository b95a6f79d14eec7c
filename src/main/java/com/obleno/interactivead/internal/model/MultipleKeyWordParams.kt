package com.obleno.interactivead.internal.model

/**
 * Keyword parameters of an interactive ad; their ids count up from one shared value.
 */
class MultipleKeyWordParams {
    companion object {
        var currentInt: Int = 0
    }
}
