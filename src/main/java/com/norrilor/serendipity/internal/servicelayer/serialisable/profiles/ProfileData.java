/*
 * Bundles three lists reported together for profiles: receipts under received, errors under error
 * and notification outcomes under actions_received. Each element type is defined in this package,
 * and Gson reads and writes the lists by those keys.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileData implements Serializable {

    private static final long serialVersionUID = -1960339992335267251L;

    @SerializedName("received")
    public List<ProfileReceived> profileReceivedList;

    @SerializedName("error")
    public List<ProfileError> profileErrorList;

    @SerializedName("actions_received")
    public List<ProfileActionsReceived> profileActionsList;

    public ProfileData() {
    }

    /**
     * Stores the given list objects themselves, so later changes the caller makes to those lists
     * show through this object.
     */
    public ProfileData(List<ProfileReceived> profileReceivedList, List<ProfileError> profileErrorList,
                       List<ProfileActionsReceived> profileActionsList) {
        this.profileReceivedList = profileReceivedList;
        this.profileErrorList = profileErrorList;
        this.profileActionsList = profileActionsList;
    }

    public List<ProfileActionsReceived> getProfileActionsList() {
        return profileActionsList;
    }

    public List<ProfileError> getProfileErrorList() {
        return profileErrorList;
    }

    public List<ProfileReceived> getProfileReceivedList() {
        return profileReceivedList;
    }

    public void setProfileActionsList(List<ProfileActionsReceived> profileActionsList) {
        this.profileActionsList = profileActionsList;
    }

    public void setProfileErrorList(List<ProfileError> profileErrorList) {
        this.profileErrorList = profileErrorList;
    }

    public void setProfileReceivedList(List<ProfileReceived> profileReceivedList) {
        this.profileReceivedList = profileReceivedList;
    }

}
