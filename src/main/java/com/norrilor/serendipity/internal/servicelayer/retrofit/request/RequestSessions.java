package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the sessions upload: paired sessions and the states recorded.
 */
public class RequestSessions implements Serializable {
    private static final long serialVersionUID = -4386716722436400923L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("app_name")
    public final String appName;
    @SerializedName("app_version")
    public final String appVersion;
    @SerializedName("config_version")
    public final String configVersion;
    @SerializedName("config_revision")
    public final String configRevision;
    @SerializedName("package_name")
    public final String packageName;
    @SerializedName("sessions")
    public List<?> sessionList;
    @SerializedName("states")
    public List<?> stateList;

    public RequestSessions(String clientId, String frameworkId, String appName, String appVersion, String configVersion,
                           String configRevision, String packageName) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
        this.packageName = packageName;
    }

    public void setSessionList(List<?> sessionList) {
        this.sessionList = sessionList;
    }

    public void setStateList(List<?> stateList) {
        this.stateList = stateList;
    }
}
