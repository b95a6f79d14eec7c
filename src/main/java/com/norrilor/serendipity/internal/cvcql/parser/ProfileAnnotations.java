/*
 * Holds the annotations of a profile's metadata: two string lists read from the
 * sdk@profile_dependencies and sdk@profile_poi_dependencies keys, and a flag from sdk@is_external.
 * The @ is part of each JSON name and can't appear in a Java identifier, which is why
 * @SerializedName maps these keys to plain field names.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the annotations object in the profile metadata
 */
public class ProfileAnnotations implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 6243094529211040029L;

    /**
     * Starts empty so a missing key gives an empty list. toString joins both lists directly, so
     * keep them non-null when using the setters.
     */
    @SerializedName("sdk@profile_dependencies")
    public List<String> profileDependencies = new ArrayList<>();

    @SerializedName("sdk@profile_poi_dependencies")
    public List<String> profilePoiDependencies = new ArrayList<>();

    /**
     * Primitive, so false when the key is absent; the getter is isExternal and the setter is
     * setExternal.
     */
    @SerializedName("sdk@is_external")
    public boolean isExternal;

    public List<String> getProfileDependencies() {
        return profileDependencies;
    }

    public List<String> getProfilePoiDependencies() {
        return profilePoiDependencies;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public void setProfileDependencies(List<String> profileDependencies) {
        this.profileDependencies = profileDependencies;
    }

    public void setProfilePoiDependencies(List<String> profilePoiDependencies) {
        this.profilePoiDependencies = profilePoiDependencies;
    }

    @Override
    public String toString() {
        // Each dependency list is joined with commas through TextUtils.join.
        return "ProfileAnnotations{" +
            ", isExternal=" + isExternal +
            "profileDependencies=" + TextUtils.join(",", profileDependencies) +
            "profilePoiDependencies=" + TextUtils.join(",", profilePoiDependencies) +
            '}';
    }
}
