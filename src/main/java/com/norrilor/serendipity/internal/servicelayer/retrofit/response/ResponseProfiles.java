/*
 * Pairs a list of CvcqlProfileParent read from profiles with a list of CvcqlAssignment read from
 * profile_assignments. Both lists are public fields and also have setters, so callers can assemble
 * the object without JSON. The two getters treat an absent list differently, and toString prints
 * both lists on one line.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileParent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;

public class ResponseProfiles implements Serializable
{
    private static final long serialVersionUID = 2320356148874110149L;

    @SerializedName("profiles")
    public List<CvcqlProfileParent> cvcqlProfileParentList;

    @SerializedName("profile_assignments")
    public List<CvcqlAssignment> cvcqlAssignmentList;

    public ResponseProfiles()
    {
    }

    public List<CvcqlAssignment> getCvcqlAssignmentsList()
    {
        // A null list gives a fresh empty ArrayList, so items added to the returned list are not
        // kept. Unlike getCvcqlProfileParentList, which passes null through, this getter never
        // returns null.
        if (cvcqlAssignmentList == null)
        {
            return new ArrayList<>();
        }
        return cvcqlAssignmentList;
    }

    public List<CvcqlProfileParent> getCvcqlProfileParentList()
    {
        return cvcqlProfileParentList;
    }

    public void setCvcqlAssignmentsList(List<CvcqlAssignment> cvcqlAssignmentsList)
    {
        this.cvcqlAssignmentList = cvcqlAssignmentsList;
    }

    public void setCvcqlProfileParentList(List<CvcqlProfileParent> cvcqlProfileParentList)
    {
        this.cvcqlProfileParentList = cvcqlProfileParentList;
    }

    @Override
    public String toString()
    {
        // Each list prints as the literal null unless ListUtils.isNotEmpty accepts it; then its
        // elements are joined with commas.
        String profilesListString = "null";
        String assginmentString = "null";
        if (ListUtils.isNotEmpty(cvcqlProfileParentList))
        {
            profilesListString = TextUtils.join(",", cvcqlProfileParentList);
        }
        if (ListUtils.isNotEmpty(cvcqlAssignmentList))
        {
            assginmentString = TextUtils.join(",", cvcqlAssignmentList);
        }
        return "CvcqlProfiles{" + "cvcqlProfileParentList=" + profilesListString + ", cvcqlAssignmentsList=" + assginmentString + '}';
    }
}
