/*
 * Holds the name string from the name key of a lives-in condition; toString prints it in quotes,
 * and it is null when the key is absent.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlLivesIn implements Serializable {
    private static final long serialVersionUID = 7331213937855497268L;

    @SerializedName("name")
    public String name;

    @Override
    public String toString() {
        return "CvcqlLivesIn{" +
                "name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }


}
