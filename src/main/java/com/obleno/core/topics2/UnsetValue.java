package com.obleno.core.topics2;

/**
 * `UnsetValue` is an implementation of [TopicsResult] that indicates that the result is unset.
 */
public final class UnsetValue extends TopicsResult {
    /**
     * A shared instance; the constructor is public, so other instances can still be made.
     */
    public static final UnsetValue INSTANCE = new UnsetValue();

    public UnsetValue(){
        // Code -1 marks unset, and no payload is passed.
        super(-1, null);
    }
}
