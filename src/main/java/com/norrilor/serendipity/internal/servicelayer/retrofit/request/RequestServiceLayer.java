package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileData;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a service layer post: who sends it and the one kind of data it carries (journeys,
 * profile data, a cloud token or consumptions).
 */
public class RequestServiceLayer implements Serializable {
    private static final long serialVersionUID = 2779541233093315045L;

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
    @SerializedName("bimbles")
    public List<String> bimbles;
    @SerializedName("profile_data")
    public ProfileData profileData;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("cloud_token")
    public String cloud_token;
    @SerializedName("cvcql_version")
    public String cvcql_version;
    @SerializedName("channel_type")
    public String channelType;
    @SerializedName("data_consumptions")
    public RetrofitConsumption data_consumptions;

    public RequestServiceLayer(String clientId, String frameworkId, String appName, String appVersion, String configVersion,
                               String configRevision, String packageName) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
        this.packageName = packageName;
    }

    public void setBimbles(List<String> bimbles) {
        this.bimbles = bimbles;
    }

    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCloud_token(String cloud_token) {
        this.cloud_token = cloud_token;
    }

    public void setCvcql_version(String cvcql_version) {
        this.cvcql_version = cvcql_version;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setData_consumptions(RetrofitConsumption data_consumptions) {
        this.data_consumptions = data_consumptions;
    }
}
