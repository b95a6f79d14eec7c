package com.obleno.interactivead.data

import com.obleno.interactivead.internal.model.MultipleKeyWordParams

/**
 * Wraps the shared MultipleKeyWordParams counter; every instance reads and writes the same value.
 */
class MultipleKeyWordIdAccessor {
    // Advances the shared keyword counter and returns the new value
    fun getNewId(): Int {
        MultipleKeyWordParams.currentInt = MultipleKeyWordParams.currentInt + 1
        return MultipleKeyWordParams.currentInt
    }

    /**
     * Setting this resets the shared counter, so the next getNewId returns value plus one.
     */
    internal var currentInt: Int
        get() = MultipleKeyWordParams.currentInt
        set(value) {
            MultipleKeyWordParams.currentInt = value
        }
}
