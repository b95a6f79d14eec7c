package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the authentication call: the framework credentials got at registration.
 */
public class RequestAuthentication implements Serializable {
    private static final long serialVersionUID = -1617403338911716164L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("framework_password")
    public final String frameworkPassword;
    @SerializedName("config_version")
    public final String configVersion;
    @SerializedName("config_revision")
    public final String configRevision;
    @SerializedName("package_name")
    public final String packageName;

    public RequestAuthentication(String clientId, String frameworkId, String frameworkPassword, String configVersion,
                                 String configRevision, String packageName) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.frameworkPassword = frameworkPassword;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "RequestAuthentication{clientId='" + clientId + "', frameworkId='" + frameworkId + "'}";
    }
}
