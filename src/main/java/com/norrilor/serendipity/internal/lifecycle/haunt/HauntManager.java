package com.norrilor.serendipity.internal.lifecycle.haunt;

/**
 * The kinds of place a user haunts.
 */
public final class HauntManager {
    public enum HauntType {
        HOME,
        WORK
    }
}
