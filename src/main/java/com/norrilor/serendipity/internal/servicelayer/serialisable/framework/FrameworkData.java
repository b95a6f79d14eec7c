/*
 * Holds the settings and credentials that a client uses against the service. Gson reads and writes
 * it under the keys in each SerializedName, and it can also be stored through Java serialization.
 * The api, client id and secret are not stored here. They are read on demand from the held
 * ClientConfiguration, so that configuration must be set, by constructor or by setter, before
 * those three getters are called.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.framework;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameworkData implements Serializable {

    /**
     * Changing this value makes instances stored earlier through Java serialization fail to load
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -4916230792048957626L;

    @SerializedName("clientConfiguration")
    private ClientConfiguration clientConfiguration;

    @SerializedName("frameworkId")
    private String frameworkId;

    @SerializedName("password")
    private String password;

    @SerializedName("authenticationToken")
    private String authenticationToken;

    /**
     * No constructor sets this, so it stays 0 until setExpiresIn is called or Gson fills it from
     * the expiresIn key.
     */
    @SerializedName("expiresIn")
    private long expiresIn;

    /**
     * Leaves every reference field null and expiresIn at 0, so getApi, getClientId and getSecret
     * throw NullPointerException until setClientConfiguration supplies a configuration.
     */
    public FrameworkData() {
    }

    public FrameworkData(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    /**
     * Assigns in a different order from the parameters, but each value lands in its same-named
     * field; expiresIn is left at 0.
     */
    public FrameworkData(ClientConfiguration clientConfiguration, String frameworkId, String password, String authenticationToken) {
        this.frameworkId = frameworkId;
        this.password = password;
        this.authenticationToken = authenticationToken;
        this.clientConfiguration = clientConfiguration;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    /**
     * Delegates on every call, so after setClientConfiguration this getter, getClientId and
     * getSecret return values from the new configuration.
     */
    public String getApi() {
        return clientConfiguration.getClientApi();
    }

    public String getClientId() {
        return clientConfiguration.getClientId();
    }

    public String getSecret() {
        return clientConfiguration.getClientSecret();
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getFrameworkId() {
        return frameworkId;
    }

    public String getPassword() {
        return password;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFrameworkId(String frameworkId) {
        this.frameworkId = frameworkId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
