/*
 * Holds the range text of an age condition, read by Gson from the range key and kept exactly as
 * given, with no parsing here.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlAge implements Serializable {
    private static final long serialVersionUID = -1284482887324424540L;

    @SerializedName("range")
    public String range;

    @Override
    public String toString() {
        return "CvcqlAge{" + "range='" + range + "'}";
    }

    public String getRange() {
        return range;
    }
}
