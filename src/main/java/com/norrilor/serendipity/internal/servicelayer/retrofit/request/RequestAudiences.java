package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.audience.RetrofitAudience;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the audiences upload: the user's audiences for the linking hashes the app gave.
 */
public class RequestAudiences implements Serializable {
    private static final long serialVersionUID = -2036263557180390214L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("hashes")
    public final List<String> hashes;
    @SerializedName("application_id")
    public final String applicationId;
    @SerializedName("audience")
    public final RetrofitAudience audience;

    public RequestAudiences(String clientId, String frameworkId, List<String> hashes, String applicationId, RetrofitAudience audience) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.hashes = hashes;
        this.applicationId = applicationId;
        this.audience = audience;
    }
}
