/*
 * Built once at class load, the array is indexed by Moshi JsonReader.Token ordinal: STRING maps to
 * 1, NUMBER to 2, BOOLEAN to 3, NULL to 4, and every other token to 0.
 */
package com.obleno.core.json;

import com.squareup.moshi.JsonReader;

// Maps JSON token types to switch case indices.
public abstract class JsonTokenSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[JsonReader.Token.values().length];
        // Each entry is guarded on its own, so a token constant missing from the Moshi on the
        // classpath leaves its slot at 0 instead of failing class initialization.
        try {
            mapping[JsonReader.Token.STRING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonReader.Token.NUMBER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonReader.Token.BOOLEAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonReader.Token.NULL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
