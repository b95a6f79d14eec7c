/*
 * Holds the preferred language condition of a query: two optional strings read from the equals and
 * starts_with keys, either of which is null when its key is absent. There are no setters, so only
 * Gson or direct field access fills them.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the preferredLanguage object in a query option
 */
public class CvcqlPreferredLanguage implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -4808173729935586752L;

    /**
     * A field named equals doesn't clash with Object.equals, because Java keeps fields and methods
     * in separate namespaces; getEquals reads it.
     */
    @SerializedName("equals")
    public String equals;

    @SerializedName("starts_with")
    public String startsWith;

    public String getEquals() {
        return equals;
    }

    public String getStartsWith() {
        return startsWith;
    }

    @Override
    public String toString() {
        return "CvcqlPreferredLanguage{" +
            "equals='" + equals + '\'' +
            ", startsWith='" + startsWith + '\'' +
            '}';
    }

}
