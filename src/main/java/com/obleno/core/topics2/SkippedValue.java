package com.obleno.core.topics2;

/**
 * `SkippedValue` is an object that represents a value that was skipped.
 */
public final class SkippedValue extends TopicsResult {
    /**
     * A shared instance; code -3 marks a skipped value and no payload is passed.
     */
    public static final SkippedValue INSTANCE = new SkippedValue();
    public SkippedValue(){
        super(-3, null);
    }
}
