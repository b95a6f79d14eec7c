/*
 * Holds the metadata block of a profile as Gson reads it from JSON. Each @SerializedName gives the
 * snake_case key for a public field, and the getters and setters read and write those fields
 * directly. The class is Serializable and nests a ProfileAnnotations object, which toString prints
 * through that class's own toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the metadata object in a profile
 */
public class CvcqlMetadata implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 7844862477324400139L;

    /**
     * The query language version of the profile, kept as the raw string from the JSON.
     */
    @SerializedName("cvcql_version")
    public String cvcqlVersion;

    /**
     * Kept as raw text; nothing here parses it into a date or compares it with the clock.
     */
    @SerializedName("expires")
    public String expires;

    @SerializedName("name")
    public String name;

    @SerializedName("profile_id")
    public String profileId;

    /**
     * Primitive, so a missing key leaves it at 0 rather than null, and 0 can't be told apart from
     * an explicit 0.
     */
    @SerializedName("profile_version")
    public int profileVersion;

    /**
     * Same as profileVersion: 0 when the update_every key is absent.
     */
    @SerializedName("update_every")
    public long updateEvery;

    /**
     * Null when the JSON has no annotations key, and getAnnotations hands that null back
     * unchanged.
     */
    @SerializedName("annotations")
    public ProfileAnnotations annotations;


    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public ProfileAnnotations getAnnotations() {
        return annotations;
    }

    public String getExpires() {
        return expires;
    }

    public String getName() {
        return name;
    }

    public String getProfileId() {
        return profileId;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public void setAnnotations(ProfileAnnotations annotations) {
        this.annotations = annotations;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public void setUpdateEvery(long updateEvery) {
        this.updateEvery = updateEvery;
    }

    @Override
    public String toString() {
        // String concatenation prints a null annotations or string field as the text null instead
        // of throwing.
        return "CvcqlMetadata{" +
            "cvcqlVersion='" + cvcqlVersion + '\'' +
            ", expires='" + expires + '\'' +
            ", name='" + name + '\'' +
            ", profileId='" + profileId + '\'' +
            ", profileVersion=" + profileVersion +
            ", updateEvery=" + updateEvery +
            ", annotations=" + annotations +
            '}';
    }
}
