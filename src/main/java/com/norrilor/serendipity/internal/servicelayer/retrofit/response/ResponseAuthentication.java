/*
 * Holds the authentication reply that Gson fills from the keys authentication_token and
 * time_to_expiry, and exposes both values through getters only.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseAuthentication implements Serializable
{
    private static final long serialVersionUID = -1630911870269148586L;

    @SerializedName("authentication_token")
    private String authenticationToken;

    /**
     * A reply without time_to_expiry leaves this long at 0.
     */
    @SerializedName("time_to_expiry")
    private long expiresIn;

    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    public long getExpiresIn()
    {
        return expiresIn;
    }

    public String toString()
    {
        return "auth token is: " + authenticationToken + " : expires : " + expiresIn;
    }
}
