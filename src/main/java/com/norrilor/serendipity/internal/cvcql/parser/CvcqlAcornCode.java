package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Condition on the user's acorn (socioeconomic) code.
 */
public class CvcqlAcornCode implements Serializable {
    private static final long serialVersionUID = -3157012262301955313L;

    @SerializedName("code")
    public int code;

    @SerializedName("name")
    public String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
