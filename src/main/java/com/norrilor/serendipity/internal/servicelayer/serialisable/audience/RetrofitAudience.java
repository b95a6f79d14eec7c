/*
 * Wraps the list of audience strings found under the JSON key "audiences"; a response without that
 * key leaves the list null.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.audience;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitAudience implements Serializable {

    private static final long serialVersionUID = 3952789532421901601L;

    @SerializedName("audiences")
    private List<String> audiences;

    public RetrofitAudience() {
    }

    public RetrofitAudience(List<String> audiences) {
        this.audiences = audiences;
    }

    public List<String> getAudiences() {
        return audiences;
    }

    /**
     * Prints the list through its own toString, so a null list shows as audiences=null.
     */
    @Override
    public String toString() {
        return "RetrofitAudience{"
                + "audiences=" + audiences
                + '}';
    }
}
