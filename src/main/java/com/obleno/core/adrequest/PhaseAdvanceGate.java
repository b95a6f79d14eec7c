package com.obleno.core.adrequest;

import java.util.concurrent.Phaser;

import kotlin.jvm.functions.Function0;

/**
 * A [Phaser] whose advance decision is delegated to a callback.
 *
 * @property callback Advance callback.
 */
public final class PhaseAdvanceGate extends Phaser {
    /**
     * Decides on each phase advance whether the phaser terminates.
     */
    public final Function0 callback;

    @Override
    public final boolean onAdvance(int phase, int registeredParties) {
        // Returning true terminates the phaser, so the callback decides termination. A null result
        // throws on unboxing.
        return (Boolean) this.callback.invoke();
    }

    /**
     * No parties are registered at construction.
     */
    public PhaseAdvanceGate(AdvanceCondition advanceCallback) {
        super();
        this.callback = advanceCallback;
    }
}
