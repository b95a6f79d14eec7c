/*
 * Records that a profile was received, with its timestamp, profile id and the value it belongs to,
 * all strings bound by Gson to timestamp, profile_id and belongs_to.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileReceived implements Serializable {

    private static final long serialVersionUID = 6085173680135500624L;

    @SerializedName("timestamp")
    private String timestamp;

    /**
     * The field names keep the JSON's underscore form. The accessors for belongs_to are named
     * getBelongsTo and setBelongsTo, while those for profile_id keep the underscore.
     */
    @SerializedName("profile_id")
    private String profile_id;

    @SerializedName("belongs_to")
    private String belongs_to;

    public ProfileReceived() {
    }

    /**
     * All three values are strings, so the compiler does not check the argument order of
     * timestamp, profile_id, belongs_to.
     */
    public ProfileReceived(String timestamp, String profile_id, String belongs_to) {
        this.timestamp = timestamp;
        this.profile_id = profile_id;
        this.belongs_to = belongs_to;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getBelongsTo() {
        return belongs_to;
    }

    public void setBelongsTo(String belongs_to) {
        this.belongs_to = belongs_to;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
