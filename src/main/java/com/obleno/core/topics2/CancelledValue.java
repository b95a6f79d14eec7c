package com.obleno.core.topics2;

/**
 * CancelledValue is a singleton instance of TopicsResult that represents a cancelled value.
 */
public final class CancelledValue extends TopicsResult {
    /**
     * A shared instance; code -4 marks cancellation and carries no payload.
     */
    public static final CancelledValue INSTANCE = new CancelledValue();

    public CancelledValue(){
        super(-4, null);
    }
}
