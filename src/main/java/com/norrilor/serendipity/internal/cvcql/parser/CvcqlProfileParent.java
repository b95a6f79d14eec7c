/*
 * Wraps profile JSON at the top level. Gson reads the single profile key into a CvcqlProfile,
 * which getCvcqlProfile returns, or null when the key is absent.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the root object wrapping a profile
 */
public class CvcqlProfileParent implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -2564680008249164846L;

    @SerializedName("profile")
    public CvcqlProfile cvcqlProfile;

    public CvcqlProfile getCvcqlProfile() {
        return cvcqlProfile;
    }

    @Override
    public String toString() {
        return "CvcqlProfileParent{" +
            "cvcqlProfile=" + cvcqlProfile +
            '}';
    }
}
