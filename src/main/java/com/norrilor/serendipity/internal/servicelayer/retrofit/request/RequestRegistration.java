package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the registration call: the client's credentials and the app and device it runs on.
 */
public class RequestRegistration implements Serializable {
    private static final long serialVersionUID = 6022961327471203127L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("client_secret")
    public final String clientSecret;
    @SerializedName("app_name")
    public final String appName;
    @SerializedName("app_version")
    public final String appVersion;
    @SerializedName("signature")
    public final String signature;
    @SerializedName("os_name")
    public final String osName;
    @SerializedName("os_version")
    public final String osVersion;
    @SerializedName("device_manufacturer")
    public final String deviceManufacturer;
    @SerializedName("device_model")
    public final String deviceModel;
    @SerializedName("package_name")
    public final String packageName;

    public RequestRegistration(String clientId, String clientSecret, String appName, String appVersion, String signature,
                               String osName, String osVersion, String deviceManufacturer, String deviceModel, String packageName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appName = appName;
        this.appVersion = appVersion;
        this.signature = signature;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.packageName = packageName;
    }
}
