/*
 * Carries the audience identifiers that Gson reads as a string list from the key audiences.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseLinkedAudiences implements Serializable
{
    private static final long serialVersionUID = 6578556902367936049L;

    @SerializedName("audiences")
    public List<String> linkedAudiences;

    /**
     * The list is pre-filled as empty, so a reply with no audiences key still yields a non-null
     * list from the getter.
     */
    public ResponseLinkedAudiences()
    {
        this.linkedAudiences = new ArrayList<>();
    }

    public List<String> getLinkedAudiences()
    {
        return linkedAudiences;
    }

    @Override
    public String toString()
    {
        return "ResponseLinkedAudiences{" +
                "linkedAudiences=" + linkedAudiences +
                '}';
    }
}
