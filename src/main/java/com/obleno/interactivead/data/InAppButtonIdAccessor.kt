package com.obleno.interactivead.data

import com.obleno.interactivead.internal.model.InAppButton

/**
 * Hands out button ids from a counter shared through InAppButton; increments are not synchronized.
 */
class InAppButtonIdAccessor {
    // Advances the shared button counter and returns the new value
    fun getNewId(): Int {
        InAppButton.currentInt = InAppButton.currentInt + 1
        return InAppButton.currentInt
    }
}
