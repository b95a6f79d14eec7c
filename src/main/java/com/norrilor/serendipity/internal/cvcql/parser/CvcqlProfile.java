/*
 * Pairs a profile's metadata with its query, the two parts Gson reads from the metadata and query
 * keys. It sits inside CvcqlProfileParent, and its toString prints both parts through their own
 * toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the profile object
 */
public class CvcqlProfile implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -8173849365154648279L;

    @SerializedName("metadata")
    public CvcqlMetadata metadata;

    @SerializedName("query")
    public CvcqlQuery query;

    public CvcqlMetadata getMetadata() {
        return metadata;
    }

    public CvcqlQuery getQuery() {
        return query;
    }

    public void setMetadata(CvcqlMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * The fully qualified parameter type names the same CvcqlQuery class as the field, since both
     * live in this package.
     */
    public void setQuery(com.norrilor.serendipity.internal.cvcql.parser.CvcqlQuery query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "CvcqlProfile{" +
            "metadata=" + metadata +
            ", query=" + query +
            '}';
    }
}
