package com.welredor.queryengine.state

/**
 * Combines states: append adds new events to a state, join merges two views of one state and
 * delta is what a state holds beyond another.
 */
interface Munger {
    fun append(a: CRDTState, b: CRDTState): CRDTState

    fun join(a: CRDTState, b: CRDTState): CRDTState

    fun delta(a: CRDTState, b: CRDTState): CRDTState

    companion object {
        operator fun invoke(): Munger = MungerImpl
    }
}
