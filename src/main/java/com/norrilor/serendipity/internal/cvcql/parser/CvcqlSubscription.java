/*
 * Holds the subscription condition of a query: a single level string read from the level key.
 * There is no setter, so only Gson or direct field access fills it.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the subscription object in an query option
 */
public class CvcqlSubscription implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 5099873694084535262L;

    /**
     * Kept as raw text; null when the key is absent.
     */
    @SerializedName("level")
    public String level;

    public String getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "CvcqlSubscription{" +
            "level='" + level + '\'' +
            '}';
    }

}
