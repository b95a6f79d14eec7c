/*
 * Holds the peripheral device name condition of a query: a single regex string read from the regex
 * key.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the Peripheral object in a query option
 */
public class CvcqlPeripheral implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 4749363382079932270L;

    /**
     * Kept as the raw pattern text; nothing in this class compiles or validates it.
     */
    @SerializedName("regex")
    public String regex;

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    @Override
    public String toString() {
        return "CvcqlPeripheral{" +
            "regex='" + regex + '\'' +
            '}';
    }
}
