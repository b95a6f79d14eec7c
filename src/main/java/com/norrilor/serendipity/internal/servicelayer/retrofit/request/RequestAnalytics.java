package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the framework analytics upload: the stored analytics reports, each as its JSON.
 */
public class RequestAnalytics implements Serializable {
    private static final long serialVersionUID = 1386281563018325207L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("analytics")
    public final List<AnalyticsModel> analytics;
    @SerializedName("config_version")
    public final String configVersion;
    @SerializedName("config_revision")
    public final String configRevision;
    @SerializedName("app_name")
    public final String appName;
    @SerializedName("app_version")
    public final String appVersion;
    @SerializedName("package_name")
    public final String packageName;

    public RequestAnalytics(String clientId, String frameworkId, List<AnalyticsModel> analytics, String configVersion,
                            String configRevision, String appName, String appVersion, String packageName) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.analytics = analytics;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
        this.appName = appName;
        this.appVersion = appVersion;
        this.packageName = packageName;
    }
}
