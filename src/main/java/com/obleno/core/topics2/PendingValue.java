package com.obleno.core.topics2;

/**
 * PendingValue is a type of TopicsResult that represents a value that is pending.
 * It is a singleton class that extends TopicsResult.
 */
public final class PendingValue extends TopicsResult {
    /**
     * A shared instance; code -2 marks a pending value, which has no payload yet.
     */
    public static final PendingValue INSTANCE = new PendingValue();

    public PendingValue(){
        super(-2, null);
    }
}
