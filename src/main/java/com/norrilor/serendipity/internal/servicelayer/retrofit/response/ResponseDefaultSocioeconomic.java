/*
 * Holds the default socioeconomic reply: an integer code and a string-to-string map of
 * geographies, with fallbacks for absent data.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO that encapsulate GSON model for default SEI
 */
public class ResponseDefaultSocioeconomic implements Serializable
{
    private static final long serialVersionUID = -84678787951311192L;

    /**
     * Gson uses the implicit no-arg constructor, so this initialiser runs and -1 marks a reply
     * without acorn_code.
     */
    @SerializedName("acorn_code")
    private int acornCode = -1;

    @SerializedName("geographies")
    private Map<String, String> geographies;

    public int getAcornCode()
    {
        return acornCode;
    }

    public Map<String, String> getGeographies()
    {
        // A missing map gives a new empty HashMap on each call, so writes to it are lost.
        if (geographies == null)
        {
            return new HashMap<>();
        }

        return geographies;
    }
}
