/*
 * Carries three strings read from the name, belongs_to and profile_id JSON keys, each with a
 * getter and setter and no checks. Any of them is null when its key is absent from the parsed
 * JSON.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Value holder for destination value
 */
public class CvcqlAssignment implements Serializable {
    private static final long serialVersionUID = 8909316067910644846L;

    @SerializedName("name")
    public String name;
    @SerializedName("belongs_to")
    public String belongsTo;
    @SerializedName("profile_id")
    public String profileId;

    /**
     * Each value is printed in quotes, so a missing one shows as 'null', the same as the literal
     * text null.
     */
    @Override
    public String toString() {
        return "CvcqlAssignment{" +
                "name='" + name + '\'' +
                ", belongsTo='" + belongsTo + '\'' +
                ", profileId='" + profileId + '\'' +
                '}';
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public String getName() {
        return name;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
