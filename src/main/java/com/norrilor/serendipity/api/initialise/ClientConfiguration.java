/*
 * Holds the credentials and API value a client is set up with, with each field mapped by Gson's
 * SerializedName to a JSON key of the same name. The id, secret and API are fixed once
 * constructed. Only the signature can change afterwards.
 */
package com.norrilor.serendipity.api.initialise;

import com.google.gson.annotations.SerializedName;

public class ClientConfiguration {

    @SerializedName("clientId")
    private final String clientId;

    @SerializedName("clientSecret")
    private final String clientSecret;

    @SerializedName("clientApi")
    private final String clientApi;

    /**
     * Neither constructor sets the signature, so it stays null until setSignature is called.
     */
    @SerializedName("signature")
    private String signature;

    @Deprecated
    public ClientConfiguration(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // The two-argument constructor leaves clientApi as an empty string rather than null, so
        // getClientApi never returns null for objects built this way.
        clientApi = "";
    }

    public ClientConfiguration(String clientId, String clientSecret, String clientApi) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientApi = clientApi;
    }

    public String getClientApi() {
        return clientApi;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

}
