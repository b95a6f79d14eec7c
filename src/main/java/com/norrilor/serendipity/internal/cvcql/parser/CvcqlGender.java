/*
 * Holds the string given under the equals key of a gender condition; the field is named equals but
 * has no link to the Object.equals method.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlGender implements Serializable {
    private static final long serialVersionUID = 5693566681167480689L;

    @SerializedName("equals")
    public String equals;

    @Override
    public String toString() {
        return "CvcqlGender{" + "equals='" + equals + "'}";
    }

    public String getEquals() {
        return equals;
    }
}
