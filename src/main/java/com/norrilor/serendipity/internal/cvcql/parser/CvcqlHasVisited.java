/*
 * Wraps the CvcqlLocation read from the locations key of a has-visited condition; that object
 * holds the cluster_types and pois lists, and toString prints it through its own toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlHasVisited implements Serializable {
    private static final long serialVersionUID = -6818941156602707533L;

    @SerializedName("locations")
    public CvcqlLocation locations;

    public CvcqlLocation getLocations() {
        return locations;
    }

    public void setLocations(CvcqlLocation locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "CvcqlHasVisited{" +
                "locations=" + locations +
                '}';
    }
}
