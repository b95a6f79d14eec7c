package com.obleno.core.topics2;

/**
 * FailedValue is a TopicsResult class that represents a failed result.
 */
public final class FailedValue extends TopicsResult {
    /**
     * A shared instance; code -5 marks failure and carries no payload.
     */
    public static final FailedValue INSTANCE = new FailedValue();

    public FailedValue(){
        super(-5, null);
    }
}
