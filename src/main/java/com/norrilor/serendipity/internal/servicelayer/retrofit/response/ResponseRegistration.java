/*
 * Holds a registration reply, made of the framework identifier and password that Gson reads from
 * framework_id and password and exposes through getters, with no setters.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseRegistration implements Serializable
{
    private static final long serialVersionUID = 5805209148743322448L;

    /**
     * Both fields stay null when their keys are absent.
     */
    @SerializedName("framework_id")
    private String frameworkID;
    @SerializedName("password")
    private String frameworkPassword;

    public String getFrameworkID()
    {
        return frameworkID;
    }

    public String getFrameworkPassword()
    {
        return frameworkPassword;
    }

    @Override
    public String toString()
    {
        return "Framework ID: " + frameworkID + ", password: " + frameworkPassword;
    }
}
