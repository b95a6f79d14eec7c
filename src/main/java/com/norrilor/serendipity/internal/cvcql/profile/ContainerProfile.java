package com.norrilor.serendipity.internal.cvcql.profile;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlMetadata;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.util.DateUtils;

/**
 * A profile as stored on the device: its served definition (serialised), its evaluation result and
 * when that was made. Profiles are the same profile when their ids match.
 */
public class ContainerProfile {
    private String profileId;
    private String serialisedProfile;
    private String profileName;
    private int profileVersion;
    private String cvcqlVersion;
    private long expiry;
    private long updateEvery;
    private ProfileTrilean belongs = ProfileTrilean.INDETERMINATE;
    private long timestamp;
    private long offset;
    private List<String> profileDependencies = new ArrayList<>();
    private List<String> poiDependencies = new ArrayList<>();
    private transient CvcqlProfile cvcqlProfile;

    public ContainerProfile() {
    }

    /**
     * A served profile, taking its id, name, version and timings from its metadata.
     */
    public ContainerProfile(CvcqlProfile profile, ProfileTrilean belongs) {
        this.cvcqlProfile = profile;
        this.serialisedProfile = new Gson().toJson(profile);
        this.belongs = belongs;
        CvcqlMetadata metadata = profile.getMetadata();
        if (metadata != null) {
            this.profileId = metadata.profileId;
            this.profileName = metadata.name;
            this.profileVersion = metadata.profileVersion;
            this.cvcqlVersion = metadata.cvcqlVersion;
            this.updateEvery = metadata.updateEvery;
            this.expiry = metadata.expires == null ? Long.MAX_VALUE : DateUtils.parseOffsetDateTime(metadata.expires);
        }
        this.offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * A verdict the server assigned: version -1, never expiring, never re-evaluated.
     */
    public ContainerProfile(CvcqlAssignment assignment, ProfileTrilean belongs) {
        this.profileId = assignment.getProfileId();
        this.profileName = assignment.getName();
        this.serialisedProfile = new Gson().toJson(assignment);
        this.profileVersion = -1;
        this.cvcqlVersion = "";
        this.expiry = Long.MAX_VALUE;
        this.belongs = belongs;
        this.timestamp = System.currentTimeMillis();
        this.offset = TimeZone.getDefault().getOffset(this.timestamp);
    }

    /**
     * The served definition, parsed from the stored form when this was read from storage.
     */
    public CvcqlProfile getCvcqlProfile() {
        if (cvcqlProfile == null && serialisedProfile != null) {
            cvcqlProfile = new Gson().fromJson(serialisedProfile, CvcqlProfile.class);
        }
        return cvcqlProfile;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getSerialisedProfile() {
        return serialisedProfile;
    }

    public void setSerialisedProfile(String serialisedProfile) {
        this.serialisedProfile = serialisedProfile;
        this.cvcqlProfile = null;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public void setUpdateEvery(long updateEvery) {
        this.updateEvery = updateEvery;
    }

    public ProfileTrilean isBelongs() {
        return belongs;
    }

    public void setBelongs(ProfileTrilean belongs) {
        this.belongs = belongs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public List<String> getProfileDependencies() {
        return profileDependencies;
    }

    public void setProfileDependencies(List<String> profileDependencies) {
        this.profileDependencies = profileDependencies;
    }

    public List<String> getPoiDependencies() {
        return poiDependencies;
    }

    public void setPoiDependencies(List<String> poiDependencies) {
        this.poiDependencies = poiDependencies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContainerProfile)) {
            return false;
        }
        String id = ((ContainerProfile) o).profileId;
        return profileId == null ? id == null : profileId.equals(id);
    }

    @Override
    public int hashCode() {
        return profileId == null ? 0 : profileId.hashCode();
    }

    @Override
    public String toString() {
        return "ContainerProfile{" + "profileId='" + profileId + "', profileName='" + profileName + "', belongs=" + belongs + '}';
    }
}
