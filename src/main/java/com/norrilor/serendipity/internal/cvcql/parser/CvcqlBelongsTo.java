package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Condition that the user belongs to the named target (a client POI set).
 */
public class CvcqlBelongsTo implements Serializable {
    private static final long serialVersionUID = 6650282771367913411L;

    @SerializedName("name")
    public String name;

    @SerializedName("target")
    public String target;

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }
}
