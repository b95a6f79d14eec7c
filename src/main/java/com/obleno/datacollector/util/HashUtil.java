/*
 * Derives an int from a string's hashCode plus offset, times multiplier, wrapping on overflow.
 */
package com.obleno.datacollector.util;

public abstract class HashUtil {
    public static int combineHash(String value, int offset, int multiplier) {
        return (value.hashCode() + offset) * multiplier;
    }
}
