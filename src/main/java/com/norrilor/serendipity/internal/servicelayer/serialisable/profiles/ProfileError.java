/*
 * Describes one failed profile action by its action id, an integer error code and a timestamp
 * string, bound by Gson to the action_id, error_code and timestamp keys.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileError implements Serializable {

    private static final long serialVersionUID = -5714241909890963032L;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("action_id")
    private String actionId;

    /**
     * Stays 0 when the JSON has no error_code key or the no-argument constructor is used.
     */
    @SerializedName("error_code")
    private int errorCode;

    public ProfileError() {
    }

    /**
     * The parameter order is actionId, errorCode, timestamp, which differs from the order in which
     * the fields are declared.
     */
    public ProfileError(String actionId, int errorCode, String timestamp) {
        this.timestamp = timestamp;
        this.actionId = actionId;
        this.errorCode = errorCode;
    }

    public String getActionId() {
        return actionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // errorCode is printed unquoted, while the string fields are wrapped in single quotes.
        return "ProfileError{" + "timestamp='" + timestamp + '\'' + ", actionId='" + actionId + '\'' + ", errorCode=" + errorCode + '}';
    }

}
