/*
 * Wraps the profile action found under the profile_action JSON key, so Gson can parse a document
 * whose top level holds that single object; callers reach it through getProfileAction.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Parent action container of cvcql to build on the action object
 */
public class CvcqlActionParent implements Serializable {
    private static final long serialVersionUID = -9001381276397060073L;

    @SerializedName("profile_action")
    public CvcqlProfileAction profileAction;

    public CvcqlProfileAction getProfileAction() {
        return profileAction;
    }

    public void setProfileAction(CvcqlProfileAction profileAction) {
        this.profileAction = profileAction;
    }

    @Override
    public String toString() {
        // The output is labelled CvcqlAction rather than with this class name.
        return "CvcqlAction{" +
                "profileAction=" + profileAction +
                '}';
    }
}
