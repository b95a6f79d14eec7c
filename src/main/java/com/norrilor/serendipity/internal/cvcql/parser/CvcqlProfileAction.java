/*
 * Holds an action tied to a profile: identifiers and versions for the action and for the profile
 * it targets, an expiry string, the query language version, and the notification to show. Gson
 * fills each field from its snake_case key, and the nested CvcqlNotification carries the payload
 * and the optional actions. Version numbers are plain ints and expiry is an unparsed string, and
 * no comparison of them happens in this class.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the action object for a profile
 */
public class CvcqlProfileAction implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -8729149200856832177L;

    @SerializedName("expires")
    public String expires;

    @SerializedName("cvcql_version")
    public String cvcqlVersion;

    /**
     * The int fields here read as 0 when their key is missing. For actionVersion,
     * minProfileVersion and profileVersion that can't be told apart from an explicit 0.
     */
    @SerializedName("action_version")
    public int actionVersion;

    @SerializedName("profile_name")
    public String profileName;

    /**
     * Stored beside profileVersion; nothing in this class relates the two values.
     */
    @SerializedName("min_profile_version")
    public int minProfileVersion;

    @SerializedName("action_id")
    public String actionId;

    @SerializedName("profile_version")
    public int profileVersion;

    /**
     * The field name differs from the JSON key notification; the getter and setter follow the
     * field name.
     */
    @SerializedName("notification")
    public CvcqlNotification cvcqlNotification;

    public String getActionId() {
        return actionId;
    }

    public int getActionVersion() {
        return actionVersion;
    }

    public CvcqlNotification getCvcqlNotification() {
        return cvcqlNotification;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public String getExpires() {
        return expires;
    }

    public int getMinProfileVersion() {
        return minProfileVersion;
    }

    public String getProfileName() {
        return profileName;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionVersion(int actionVersion) {
        this.actionVersion = actionVersion;
    }

    public void setCvcqlNotification(CvcqlNotification cvcqlNotification) {
        this.cvcqlNotification = cvcqlNotification;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setMinProfileVersion(int minProfileVersion) {
        this.minProfileVersion = minProfileVersion;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    @Override
    public String toString() {
        // Debug string; the nested notification is printed through its own toString, which in turn
        // prints its payload and actions.
        return "CvcqlProfileAction{" +
            "expires='" + expires + '\'' +
            ", cvcqlVersion='" + cvcqlVersion + '\'' +
            ", actionVersion='" + actionVersion + '\'' +
            ", profileName='" + profileName + '\'' +
            ", minProfileVersion=" + minProfileVersion +
            ", actionId='" + actionId + '\'' +
            ", profileVersion=" + profileVersion +
            ", cvcqlNotification=" + cvcqlNotification +
            '}';
    }
}
